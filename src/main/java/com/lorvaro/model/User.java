/*
 * Holds one user's login, profile and school data together with a long set of integer permission
 * switches, each exposed through a plain getter and setter. Every setter stores its argument
 * unchanged; getRealname and getPersionInfo instead clean up what they return, treating null,
 * empty or the word null in any letter case as missing. All String fields except id start as empty
 * strings and all int fields start at 0, so a fresh object mostly yields "" and 0 rather than
 * null.
 */
package com.lorvaro.model;

public class User {
	/**
	 * Credentials start as empty strings; the two-argument constructor replaces userName and
	 * password and leaves every other field at its default.
	 */
	private java.lang.String userName = "";
	private java.lang.String password = "";
	private java.lang.String jhmm = "";
	/**
	 * Booleans default to false, so a new User is neither overdue nor auto-receiving until a
	 * setter says otherwise.
	 */
	private boolean autoReceive;
	private boolean overdue;
	/**
	 * enddate and validnum are kept as text, with no date or number parsing anywhere in this
	 * class.
	 */
	private java.lang.String enddate="";
	private java.lang.String validnum="";
	//用户身份
	int user_type = 0;
	//创建计划
	int czjh = 0;
	//计划修改权限
	int jh_edit=0;
	//计划二维函数权限
	int jh_function_graph=0;
	//计划多维函数权限
	int jh_mult_graph=0;
	//计划搜题权限
	int jh_search=0;
	//计划例题权限
	int jh_example=0;
	//计划转答题权限
	int jh_toanswer=0;
	/**
	 * Like the jh_ switches above, these hold any int the setter receives, with no range check.
	 */
	int czds=0;
	int ds_edit=0;
	int ds_search=0;
	int ds_example=0;
	int ds_toanswer=0;
	//教辅资源
	int bookbus=0;
	//考试中心
	int examcenter=0;
	//实验资源
    int experiment=0;
	//试卷批改
	int papercheck=0;
	int camera=0;
    //试用模式
	private boolean trymodel;
	/**
	 * The only String field with no initializer, so getId returns null on a new object until setId
	 * is called.
	 */
	String id;
	/**
	 * power is text while popedom below is an int; they are separate fields and neither setter
	 * touches the other.
	 */
	String power = "";
	String realname = "";
	String persionInfo = "";
	String persionMsg = "";
	//年级
	String grade="";
	String sxjc="";
	String wljc="";
	String hxjc="";
	//权限
	int popedom=0;
	//ocr权限
	int ocr=0;
	int sound=0;
	int banner=0;
	//学校
	String school="";
	/**
	 * schoolName is separate from school and schoolId; setting one never updates the others.
	 */
	String schoolName = "";
	String integration="";
	String macAddress = "";
	
	String address="";
	//班级
	String classId = "";
	
	String createTime = "";
	
	String email ="";
	//激活码
	String jhPassWord ="";
	String phone = "";
	String planTag = "";
	String qq = "";
	//学校id
	int schoolId = 0;
	String signName="";
	
	String bindingQQ = "";
	
	String status = "";
	//探头时间
	int probeTime = 0;
	int zjMaximum = 0;
	
	/**
	 * Its setter, setSchoolName, sits further down beside setSignName.
	 */
	public String getSchoolName() {
		return schoolName;
	}
	
	/**
	 * Plain int with no unit fixed by this class; defaults to 0.
	 */
	public int getProbeTime() {
		return probeTime;
	}
	public void setProbeTime(int probeTime) {
		this.probeTime = probeTime;
	}
	public int getZjMaximum() {
		return zjMaximum;
	}
	public void setZjMaximum(int zjMaximum) {
		this.zjMaximum = zjMaximum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBindingQQ() {
		return bindingQQ;
	}

	public void setBindingQQ(String bindingQQ) {
		this.bindingQQ = bindingQQ;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJhPassWord() {
		return jhPassWord;
	}

	public void setJhPassWord(String jhPassWord) {
		this.jhPassWord = jhPassWord;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlanTag() {
		return planTag;
	}

	public void setPlanTag(String planTag) {
		this.planTag = planTag;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}


	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Stored exactly as given, with no format check.
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getBanner() {
		return banner;
	}

	public void setBanner(int banner) {
		this.banner = banner;
	}

	public int getOcr() {
		return ocr;
	}

	public void setOcr(int ocr) {
		this.ocr = ocr;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getPopedom() {
		return popedom;
	}

	public void setPopedom(int popedom) {
		this.popedom = popedom;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSxjc() {
		return sxjc;
	}

	public void setSxjc(String sxjc) {
		this.sxjc = sxjc;
	}

	public String getWljc() {
		return wljc;
	}

	public void setWljc(String wljc) {
		this.wljc = wljc;
	}

	public String getHxjc() {
		return hxjc;
	}

	public void setHxjc(String hxjc) {
		this.hxjc = hxjc;
	}

	/**
	 * Returns the stored flag only; nothing here compares enddate with the current date.
	 */
	public boolean isOverdue() {
		return overdue;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}
	/**
	 * Leaves every field at its declared default.
	 */
	public User() {
		//无参构造器
	}

	/**
	 * Sets only the credentials with no null check, so passing a null name makes getUserName
	 * return null and getRealname fall back to that same null.
	 */
	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Also changes what getRealname returns while realname is unset or null-like.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getJhmm() {
		return jhPassWord;
	}

	public void setJhmm(String jhmm) {
		this.jhmm = jhmm;
	}

	public boolean isAutoReceive() {
		return autoReceive;
	}

	public void setAutoReceive(boolean autoReceive) {
		this.autoReceive = autoReceive;
	}

	public java.lang.String getEnddate() {
		return enddate;
	}

	public void setEnddate(java.lang.String enddate) {
		this.enddate = enddate;
	}

	public java.lang.String getValidnum() {
		return validnum;
	}

	public void setValidnum(java.lang.String validnum) {
		this.validnum = validnum;
	}

	public int getUser_type() {
		return user_type;
	}

	/**
	 * Any int is accepted; nothing restricts it to a known set of identities.
	 */
	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getCzjh() {
		return czjh;
	}

	public void setCzjh(int czjh) {
		this.czjh = czjh;
	}

	public int getJh_edit() {
		return jh_edit;
	}

	public void setJh_edit(int jh_edit) {
		this.jh_edit = jh_edit;
	}

	public int getJh_function_graph() {
		return jh_function_graph;
	}

	public void setJh_function_graph(int jh_function_graph) {
		this.jh_function_graph = jh_function_graph;
	}

	public int getJh_mult_graph() {
		return jh_mult_graph;
	}

	public void setJh_mult_graph(int jh_mult_graph) {
		this.jh_mult_graph = jh_mult_graph;
	}

	public int getJh_search() {
		return jh_search;
	}

	public void setJh_search(int jh_search) {
		this.jh_search = jh_search;
	}

	public int getJh_example() {
		return jh_example;
	}

	public void setJh_example(int jh_example) {
		this.jh_example = jh_example;
	}

	public int getJh_toanswer() {
		return jh_toanswer;
	}

	public void setJh_toanswer(int jh_toanswer) {
		this.jh_toanswer = jh_toanswer;
	}

	public int getCzds() {
		return czds;
	}

	public void setCzds(int czds) {
		this.czds = czds;
	}

	public int getDs_edit() {
		return ds_edit;
	}

	public void setDs_edit(int ds_edit) {
		this.ds_edit = ds_edit;
	}

	public int getDs_search() {
		return ds_search;
	}

	public void setDs_search(int ds_search) {
		this.ds_search = ds_search;
	}

	public int getDs_example() {
		return ds_example;
	}

	public void setDs_example(int ds_example) {
		this.ds_example = ds_example;
	}

	public int getDs_toanswer() {
		return ds_toanswer;
	}

	public void setDs_toanswer(int ds_toanswer) {
		this.ds_toanswer = ds_toanswer;
	}

	public int getBookbus() {
		return bookbus;
	}

	public void setBookbus(int bookbus) {
		this.bookbus = bookbus;
	}

	public int getExamcenter() {
		return examcenter;
	}

	public void setExamcenter(int examcenter) {
		this.examcenter = examcenter;
	}

	public int getExperiment() {
		return experiment;
	}

	public void setExperiment(int experiment) {
		this.experiment = experiment;
	}

	public int getPapercheck() {
		return papercheck;
	}

	public void setPapercheck(int papercheck) {
		this.papercheck = papercheck;
	}

	public int getCamera() {
		return camera;
	}

	public void setCamera(int camera) {
		this.camera = camera;
	}

	public boolean isTrymodel() {
		return trymodel;
	}

	/**
	 * Only changes this flag; no permission field is altered when try mode is switched on.
	 */
	public void setTrymodel(boolean trymodel) {
		this.trymodel = trymodel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	/**
	 * Falls back to userName when realname is null, empty or equals null ignoring case; for
	 * example realname "NULL" with userName "user1" returns "user1", while realname "Wang" is
	 * returned as is.
	 */
	public String getRealname() {
		return realname == null || realname.length() == 0 || realname.equalsIgnoreCase("null") ? userName : realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * Returns "" for null, empty or any-case null text, so this getter never yields null; "Null"
	 * becomes "", "grade 3" stays.
	 */
	public String getPersionInfo() {
		return persionInfo == null || persionInfo.length() == 0
				|| persionInfo.equalsIgnoreCase("null") ? "" : persionInfo;
	}

	public void setPersionInfo(String persionInfo) {
		this.persionInfo = persionInfo;
	}

	/**
	 * Unlike getPersionInfo, no cleanup: null or the text null is returned exactly as stored.
	 */
	public String getPersionMsg() {
		return persionMsg;
	}

	public void setPersionMsg(String persionMsg) {
		this.persionMsg = persionMsg;
	}
}
