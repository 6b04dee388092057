/*
 * Holds a tree of Node objects, plus the source lines that are not nodes, and can write both back
 * out as text. Nodes are found by name through a depth-first search from root, which the add,
 * exist and edit operations all rely on. maxIndex tracks a number above every numeric node name
 * added so far.
 */
package com.prinotix.syzx.tree;

import com.prinotix.syzx.utils.Node;

public class Trees{
	Node root;// ROOT 结点
	/**
	 * Raised by every insert. Each addNode first lifts it to the new node's numeric name and then
	 * adds one: with maxIndex 1, adding "7" gives 8, and then adding "3" gives 9.
	 */
	int maxIndex=1;
	//用于存放源文件中的其它代码
	StringBuffer otherBuff=new StringBuffer();
	StringBuffer strbuff=new StringBuffer();
	
	public Trees(){
		root=new Node(null,"0","","");
	}
	
	public  Node getRoot(){
		return root;
	}
	public int getMaxIndex(){
		return maxIndex;
	}
	public void appendOther(String str){
		otherBuff.append(str+"\n");
	}
	/*
	 * 以name查找到父节点，增加孩子节点
	 */
	public void addNode(String parentName,Node child){
		 // find returns null when no node has parentName, so callers check isexist first. Child
		 // names must parse as int, or Integer.parseInt throws.
		 Node parent=find(root,parentName);
		 child.setParentNode(parent);
		 parent.appendChildNode(child);
		 maxIndex=Integer.parseInt(child.getName())>maxIndex?Integer.parseInt(child.getName()):maxIndex;
		 maxIndex++;
	}
	
	
	
	public void addNode(Node parentNode,Node child){
		 
		 child.setParentNode(parentNode);
		 parentNode.appendChildNode(child);
		 maxIndex=Integer.parseInt(child.getName())>maxIndex?Integer.parseInt(child.getName()):maxIndex;
		 maxIndex++;
	}
	
	
	
	public String toString(){
		// Reset on each call, so repeated toString calls do not pile up output. The other lines
		// come first, followed by the nodes in pre-order.
		strbuff=new StringBuffer();
		strbuff.append(otherBuff.toString());
		print(root);
		return strbuff.toString();
	}
	//递归实现
	public void  print(Node n){
		strbuff.append(n.getNodeStr()+"\n");
		if(n.hasChildNode()){
			for(int i=0;i<n.getChildCount();i++){
				print(n.getChildByIndex(i));
			}
		}else{
			return;
			
		}
	}
	
	
//编辑功能
	//插入操作
	
	public void insertNode(Node brother,Node n){
		Node parent=brother.getParentNode();
		n.setParentNode(parent);
		// The new node takes brother's current index under the same parent. maxIndex is only
		// incremented here; n's name is not read.
		int index=parent.getIndexOfChild(brother);
		parent.insertChildNode(index, n);
		maxIndex++;
	}
	//修改操作
	public void editNode(Node oldNode,Node newNode){
		// Link and TCuse are copied only for leaves; inner nodes keep theirs and only get a new
		// name and title.
		if(oldNode.isLeaf()){
			//叶子，name,title,link,tcuse
			oldNode.setName(newNode.getName());
			oldNode.setTitle(newNode.getTitle());
			oldNode.setLink(newNode.getLink());
			oldNode.setTCuse(newNode.isTCuse());
		}else{
			//非叶子，name,title
			oldNode.setName(newNode.getName());
			oldNode.setTitle(newNode.getTitle());
		}
	}
	//删除操作
	public void delNode(Node n){
		Node parent=n.getParentNode();
		parent.delChildNode(n);
	}
	//查找
	public boolean isexist(String name){
		Node tempN=find(root,name);
		if(tempN!=null){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Pre-order depth-first search that returns the first node whose name equals name, or null.
	 * The root parameter shadows the field, so any subtree can be searched.
	 */
	public Node find(Node root,String name){
		Node tempn=null;
		if(root.getName().equals(name)){
			 tempn=root;
		    return tempn;
		}else{
			for(int i=0;i<root.getChildCount();i++){
				tempn=find(root.getChildByIndex(i),name);
				if(tempn!=null){
					break;
				}
			}
			return tempn;
		}
	}
	
	
}
