/*
 * Parses text in which each line that starts with lineHeader is a call such as
 * name(id,parent,'title') or name(id,parent,'title','link'), and builds a Trees from it. Every
 * other line goes into the tree's other-text buffer. All work runs inside the constructor; any
 * exception is printed and leaves the tree as far as it was built. Lines between an
 * "if(popedom==1)" header and its closing brace mark their nodes with TCuse. Nodes whose parent is
 * not yet in the tree are held in Vnode and retried after the whole text has been read.
 */
package com.prinotix.syzx.tree;

import com.prinotix.syzx.utils.Node;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniSourceFile{
	/**
	 * State of a popedom block: a node gets TCuse only while findTC and findLeftKuoHao are true
	 * and findRightKuoHao is false.
	 */
	boolean findTC=false;
	boolean findLeftKuoHao=false;
	boolean findRightKuoHao=false;
	/**
	 * Starts at 1 and is bumped after each line is handled, so error messages print the number of
	 * the line being parsed.
	 */
	int lineNum=1;
	Vector<Node> Vnode=new Vector<Node>();
    String regex1 = "^drjx8.add([],0,'第十六章    分式')";
	String treeContext;
	String lineHeader;
	Trees tree;
	public IniSourceFile(String treeContext,String lineHeader){
	      tree=new Trees();
		  try{
			  this.treeContext=treeContext;
			  this.lineHeader=lineHeader;
			 ini();
		 }catch(Exception ex){
		    ex.printStackTrace();
		  }
			 
	}
	public Trees getTree(){
		return tree;
	}
	
	public void ini() throws Exception{
		
		if(treeContext!=null){
		   if(treeContext.length()!=0){
			BufferedReader bf=new BufferedReader(new StringReader(treeContext));
			String temp="";
			// The branches are tested in order. A line that starts with "{" or "}" only counts as
			// a block brace while findTC is set; otherwise it is tested for lineHeader or kept as
			// other text.
			while((temp=bf.readLine())!=null){
				if(temp.trim().equals("if(popedom==1)")){
					  findTC=true;
					  findRightKuoHao=false;
				}else if(temp.trim().startsWith("if(popedom==1){")){
					  findTC=true;
					  findLeftKuoHao=true;
					  findRightKuoHao=false;
				}else if(findTC==true&&temp.trim().startsWith("{")){
					  findLeftKuoHao=true;
					  findRightKuoHao=false;
				}else if(findTC==true&&temp.trim().startsWith("}")){
					  findRightKuoHao=true;
					  findTC=false;
					  findLeftKuoHao=false;
				}else if(temp.trim().startsWith(lineHeader)){
					  makeNode(temp);
				}else{
					  tree.appendOther(temp);
					  
				}
				lineNum++;
				
			}
			bf.close();
		   
				// 再次尝试挂接之前找不到父节点的节点
				int maxsize=Vnode.size();
				if(maxsize>0){
					for(int i=0;i<maxsize;i++){
						for(int j=Vnode.size();j>0;j--){
							// the orphans not yet checked in this pass start at size-j
							Node orphan=Vnode.get(Vnode.size()-j);
							if(tree.isexist(orphan.getParentNode().getName())){
								tree.addNode(orphan.getParentNode().getName(),orphan);
								Vnode.remove(orphan);
							}
							
						}
					}
					
				}
				if(Vnode.size()>0){
					for(int i=0;i<Vnode.size();i++){
						System.out.println("最终没找到父节点："+Vnode.get(i).getNodeStr());
					}
				}
				
			 
			  
		   }else{
			  // Null or empty text yields a lone root named "0" with lineHeader as its header.
			  tree.root=new Node("0","根节点","",lineHeader); 
		   }
		}else{
			tree.root=new Node("0","根节点","",lineHeader); 
		}
		
		
	}
	
	/**
	 * Accepts only lines that start with lineHeader and end with ");", and passes on the text
	 * between the first "(" and the last ")". For example, "x.add(5,1,'Ch');" passes on
	 * "5,1,'Ch'".
	 */
	public void makeNode(String nodeStr){
		  String s=nodeStr.trim();
		  if(s.startsWith(lineHeader)&&s.endsWith(");")){
			 String substr= s.substring(s.indexOf("(")+1,s.lastIndexOf(")"));
			 putNode(substr);
		  }
	}
	/*
	 * 实现节点插入
	 */
	public void putNode(String nodeinfo){
		
		 // The split is a plain comma split: three parts make a folder node and four make a
		 // content node with a link. Any other count, for example a title that contains a comma,
		 // drops the line silently. Titles and links keep only the text between their first and
		 // last single quote.
		 String[] strs=nodeinfo.split(",");
		 if(strs.length==3){
			 String name=strs[0];
			 String parent=strs[1];
			 String title=strs[2];
			 title=title.substring(title.indexOf("'")+1,title.lastIndexOf("'"));
			 // A parent of "-1" replaces the whole root with this node, with no duplicate check.
			 if(parent.equals("-1")){
				 tree.root=new Node(name,title,"",lineHeader);
			 }else{
				// The placeholder parent carries only the parent's name; the retry loop reads that
				// name, and Trees.addNode replaces the placeholder with the real node.
				Node tempParent=new Node(parent,"","",lineHeader);
				Node node=new Node(tempParent, name, title, "", lineHeader);
				if(findTC==true&&findLeftKuoHao==true&&findRightKuoHao==false){
				   node.setTCuse(true);
				}
				// A name that is already in the tree is reported and skipped, so the first node
				// with that name is the one kept.
				if(tree.isexist(parent)){
					if(tree.isexist(name)==false){
						tree.addNode(parent, node);
					}else{
						System.out.println("异常！："+lineNum+"行->"+node.getNodeStr()+"有重名点");
					}
					
				}else{
					System.out.println("异常！："+lineNum+"行->"+node.getNodeStr()+"找不到父节点");
					Vnode.add(node);
				}
				print(strs);
			 }
			 
		 }else if(strs.length==4){
			 //内容节点
			 String name=strs[0];
			 String parent=strs[1];
			 String title=strs[2];
			 title=title.substring(title.indexOf("'")+1,title.lastIndexOf("'"));
			 String link=strs[3];
			 link=link.substring(link.indexOf("'")+1,link.lastIndexOf("'"));
			
			 Node tempParent=new Node(parent,"","",lineHeader);
			 Node node=new Node(tempParent, name, title, link, lineHeader);
			 if(findTC==true&&findLeftKuoHao==true&&findRightKuoHao==false){
				   node.setTCuse(true);
				}
			
				//判断有没有重名节点
				if(tree.isexist(parent)){
					if(tree.isexist(name)==false){
						tree.addNode(parent, node);
					}else{
						System.out.println("异常！："+lineNum+"行->"+node.getNodeStr()+"有重名点");
					}
					
				}else{
					System.out.println("异常！："+lineNum+"行->"+node.getNodeStr()+"找不到父节点");
					Vnode.add(node);
				}
			 print(strs);
		 }
		 
		 
	}
	
	public void print(String[] strs){
		for(int i=0;i<strs.length;i++){
			System.out.print(strs[i]+" ");
		}
	}
	
	/**
	 * Compiles the regex on every call and returns true when any part of str matches.
	 */
	public boolean find(String str,String regex){
	    Pattern p = Pattern.compile(regex);// 生成一个Pattern对象并且编译它
	    Matcher m = p.matcher(str);// 又生成一个Matcher对象
	   return m.find();
	}
}
