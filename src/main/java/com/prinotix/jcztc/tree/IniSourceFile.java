/*
 * Builds a Node tree from text made of calls header(id,pid,'title') for folders or
 * header(id,pid,'title','link') for files. The constructor stores both strings and runs ini, which
 * gathers every match into the flat tempNList and makes the entry with parent -1 the root.
 * iniLeafNode then attaches children recursively. Exceptions are printed and leave the partly
 * built root.
 */
package com.prinotix.jcztc.tree;

import com.prinotix.jcztc.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniSourceFile {
	int lineNum=1;
	
	String treeContext;
	Node root = new Node();
	List<TempNode> tempNList = new ArrayList<IniSourceFile.TempNode>();

	String lineHeader;
	public IniSourceFile(String treecontext,String header){
		try {
			treeContext=treecontext;
			lineHeader=header;
			ini();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Node getRoot() {
		return root;
	}

	public void setRoot(Node root) {
		this.root = root;
	}


	public void ini() throws Exception{
		// The header goes into the pattern unescaped, so regex metacharacters in it act as such.
		// With header X, X(2,1,'Ch1','a.htm'); gives the group 2,1,'Ch1','a.htm', because '.+'
		// also spans the inner quotes.
		String headRegExpttn = lineHeader+"\\(([-0-9]+,[-0-9]+,'.+')\\);";

		Pattern p = Pattern.compile(headRegExpttn);
		Matcher m = p.matcher(treeContext);
		while(m.find()){
			String line = m.group(1);
			TempNode node= new TempNode();
			String[] strs=line.split(",");
			if(strs.length==3){//文件夹
				node.id=strs[0];
				node.pid=strs[1];//父ID
				node.title=strs[2].replace("'", "");//文件夹名称
				
			}else if(strs.length==4){//文件
				node.id=strs[0];
				node.pid=strs[1];//父ID
				node.title=strs[2].replace("'", "");//文件名称
				node.link=strs[3].replace("'", "");//文件链接
			}
			// If several entries have parent -1, the last one becomes the root.
			if(node.pid.equals("-1")){//根节点
				root = new Node();
				root.setName(node.id);
				root.setTitle(node.title);
				root.setParentNode(null);
				root.setLink(node.link);
				root.setLineHeader(lineHeader);
			}
			node.index=tempNList.size();
			tempNList.add(node);
		}
		iniLeafNode(root);
	}
	
	public void iniLeafNode(Node node){
		for(int i=0;i<tempNList.size();i++){
			TempNode tempNode=tempNList.get(i);
			if(tempNode.pid.equals(node.getName())){// 子节点
				Node child=new Node();
				child.setName(tempNode.id);
				child.setParentNode(node);
				child.setTitle(tempNode.title);
				child.setLink(tempNode.link);
				node.getChilds().add(child);
				iniLeafNode(child);
			}
		}
	}
	class TempNode{
		public String id=null;
		public String pid=null;
		public String title=null;
		public String link=null;
		public int index;
	}
}
