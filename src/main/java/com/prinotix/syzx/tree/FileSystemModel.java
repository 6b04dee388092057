/*
 * Exposes navigation over a tree of Node objects held in root. Each method casts its Object
 * argument to Node and delegates to it; a non-Node argument throws ClassCastException.
 * makFileTreeToDisk walks the same tree and creates one directory for each node.
 */
package com.prinotix.syzx.tree;

import com.prinotix.syzx.utils.Node;

import java.io.File;

class FileSystemModel{
	public Node root;

    
    public FileSystemModel(){
    }
    public FileSystemModel(Node rootDirectory){
    	     root= rootDirectory;
       
    }
    public void setRoot(Node rootDirectory){
	     root= rootDirectory;
    }
    /**
     * Each node's directory path is rootpath plus "/" plus that node's own link, not nested under
     * its parent's path. For example, rootpath "/data/x" and link "a/b" give "/data/x/a/b". Leaf
     * and inner nodes both get mkdirs; only inner nodes recurse into their children.
     */
    public void makFileTreeToDisk(String rootpath,Node n){
    	String link=rootpath+"/"+n.getLink();
    	File file=new File(link);
    	if(n.isLeaf()==false){
    		
    		if(file.exists()==false){
				file.mkdirs();
			}
    		
    		if(n.getChildCount()>0){
    			for(int i=0;i<n.getChildCount();i++){
    				makFileTreeToDisk(rootpath,n.getChildByIndex(i));
    			}
    		}
    	}else{
    		if(file.exists()==false){
				file.mkdirs();
			}
    	}
    	
    	
    }
    
    /**
     * 下标为index的子节点对象。
     * 
     * @param parent：
     *            父节点对象。
     * @param index：
     *            子节点下标。
     * @return 子节点对象。
     */    
    public Object getChild(Object parent, int index){
    	Node directory = (Node)parent;
        return directory.getChildByIndex(index);
    }
    
    /**
     *parent：的子节点数量。
     *
     * @param parent 节点对象。
     * @return 节点数量。
     */
    public int getChildCount(Object parent){
    	Node directory = (Node)parent;
        return directory.getChildCount();
    }
    
    
    
    /**
     *child：在 parent中的下标。
     *
     * @param parent 父节点。
     * @param child 子节点。
     * @return 子节点在父节点中的下标。
     */
    public int getIndexOfChild(Object parent, Object child){
    	Node parentN = (Node)parent;
        Node childN = (Node)child;
        return parentN.getIndexOfChild(childN);
    }
    
    
    /**
     * Returns whatever was set last through the constructor or setRoot; this is null for the
     * no-argument constructor until setRoot is called.
     */
    public Object getRoot(){
    	return root;
    }
    
    /**
     *leafnode：是否是叶子节点。
     *
     * @param leafnode 节点对象。
     * @return ：true，是叶子节点;false，不是。
     */
    public boolean isLeaf(Object leafnode){
     Node node = (Node)leafnode;
     return node.isLeaf();
    	
    }

}
