/*
 * Builds a two-branch course tree from a JSON string and reports which leaf points the user has
 * selected. The constructor parses at once through iniTree, which keeps only the "代数" and "几何"
 * children of the first array element and fills dsroot and jhroot with two levels of Node objects.
 * getSelectNode later walks those same two roots. A JSONException is only printed, so bad input
 * leaves the roots partly filled or empty instead of failing construction.
 */
package com.prinotix.zncp.tree;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程树形结构
 *
 */
public class Tree 
{
	Node dsroot = new Node();
	Node jhroot = new Node();
	public Tree(String jsonstr) 
	{
		try 
		{
			iniTree(jsonstr);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	public Node getDsroot() {
		return dsroot;
	}
	public void setDsroot(Node dsroot) {
		this.dsroot = dsroot;
	}
	public Node getJhroot() {
		return jhroot;
	}
	public void setJhroot(Node jhroot) {
		this.jhroot = jhroot;
	}
	
	/**
	 * Only the second level under each root is checked, and algebra ids come before geometry ids.
	 * Each selected id gets an "@" suffix and a comma separator, so selected ids 12 and 15 give
	 * "12@,15@", and no selection gives an empty string.
	 */
	public String getSelectNode() 
	{
		StringBuffer points = new StringBuffer();
		for (int i = 0; i < dsroot.getChildCount(); i++) 
		{
			Node childeNode = dsroot.getChildNode(i);
			for (int j = 0; j < childeNode.getChildCount(); j++) 
			{
				Node n = childeNode.getChildNode(j);
				if (n.isSelect()) 
				{
					if (points.length() > 0)
						points.append(",");
					points.append(n.getId()).append("@");
				}
			}
		}
		for (int i = 0; i < jhroot.getChildCount(); i++) 
		{
			Node childeNode = jhroot.getChildNode(i);
			for (int j = 0; j < childeNode.getChildCount(); j++) 
			{
				Node n = childeNode.getChildNode(j);
				if (n.isSelect()) 
				{
					if (points.length() > 0)
						points.append(",");
					points.append(n.getId()).append("@");
				}
			}
		}
		return points.toString();
	}
	/**
	 * 初始化树形
	 */
	public void iniTree(String jsonstr) throws JSONException {
		// A leading byte order mark would make the JSON parser reject the text, so it is dropped
		// first.
		if(jsonstr!=null&&jsonstr.startsWith("\ufeff")){
			jsonstr = jsonstr.substring(1);
		}
		JSONArray jsonarry = new JSONArray(jsonstr);
		JSONObject json =jsonarry.getJSONObject(0);
		// Both results are discarded, but each call still throws if its key is missing or has the
		// wrong type, which aborts the whole parse.
		json.getString("id");
		json.getBoolean("leaf");
		JSONArray childs = json.getJSONArray("children");
		for(int i=0;i<childs.length();i++){
			JSONObject subjson = childs.getJSONObject(i);
			String subId = subjson.getString("id");
			// Children with any other id are skipped, and a repeated id replaces the earlier child
			// list because setChildList is called again.
			if(subId.equals("几何")){
				jhroot.setId(subId);
				JSONArray jhchilds = subjson.getJSONArray("children");
				iniJhNode(jhchilds);
			}else if(subId.equals("代数")){
				dsroot.setId(subId);
				JSONArray dschilds = subjson.getJSONArray("children");
				iniDsNode(dschilds);
			}
		}
	}
	private void iniJhNode(JSONArray jhchilds) throws JSONException {
		List<Node> list = new ArrayList<Node>();
		for(int i=0;i<jhchilds.length();i++){
			JSONObject subjson = jhchilds.getJSONObject(i);
			String id = subjson.getString("id");
			String text = subjson.getString("text");
			Node node = new Node(id,text);
			JSONArray childs = subjson.getJSONArray("children");
			List<Node> childlist = new ArrayList<Node>();
			for(int j=0;j<childs.length();j++){
				JSONObject childJson = childs.getJSONObject(j);
				Node childNode = new Node(childJson.getString("id"),childJson.getString("text"));
				childlist.add(childNode);
			}
			node.setChildList(childlist);
			list.add(node);
		}
		jhroot.setChildList(list);
	}
	private void iniDsNode(JSONArray dschilds) throws JSONException {
		List<Node> list = new ArrayList<Node>();
		for(int i=0;i<dschilds.length();i++){
			JSONObject subjson = dschilds.getJSONObject(i);
			String id = subjson.getString("id");
			String text = subjson.getString("text");
			Node node = new Node(id,text);
			JSONArray childs = subjson.getJSONArray("children");
			List<Node> childlist = new ArrayList<Node>();
			for(int j=0;j<childs.length();j++){
				JSONObject childJson = childs.getJSONObject(j);
				Node childNode = new Node(childJson.getString("id"),childJson.getString("text"));
				childlist.add(childNode);
			}
			node.setChildList(childlist);
			list.add(node);
		}
		dsroot.setChildList(list);
	}
}
