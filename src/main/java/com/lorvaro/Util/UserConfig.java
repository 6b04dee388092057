/*
 * Keeps each signed-in user's profile and settings in Android SharedPreferences. One shared file,
 * "com.lftForPhone.users", holds only the name of the current user. Each user also has a private
 * file, named by MD5forZhiShiDian.md5 of the user name, that holds all of that user's fields.
 * saveUser writes that file, records the name as current and adds it to the Db name list.
 * getCurrentUser later rebuilds a User from the file and keeps it in a static cache. A UserConfig
 * must be constructed first, because every method, including the static update, reads the static
 * context that the constructor sets.
 */
package com.lorvaro.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lorvaro.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserConfig {
    /**
     * Keys inside a user's own preference file. A key must always be read with the same type it
     * was written with, because SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String JH_LAST_SEARCH_KEY = "jh_lastSearchKey";
    public static final String DS_LAST_SEARCH_KEY = "ds_lastSearchKey";
    public static final String JH_LAST_SEND_QUESTION = "jh_lastSendQuestion";
    public static final String IMG_LAST_SEND_QUESTION = "img_lastSendQuestion";
    public static final String DS_LAST_SEND_QUESTION = "ds_lastSendQuestion";
    /**
     * Boolean flags written only through setTTSStatus and setCamreaDefault; both read back as
     * false until set.
     */
    public static final String KEY_TTS_STATUS = "KEY_TTS_STATUS";
    public static final String KEY_DEFAULT_CAMERA = "KEY_DEFAULT_CAMERA";
    public static final String KEY_BINDINGQQ = "KEY_BINDINGQQ";
    public static final String KEY_ADDRESS = "KEY_ADDRESS";
    public static final String KEY_CLASSID = "KEY_CLASSID";
    public static final String KEY_CREATETIME = "KEY_CREATETIME";
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_JHPASSWORD = "KEY_JHPASSWORD";
    public static final String KEY_PHONE = "KEY_PHONE";
    public static final String KEY_PLANTAG = "KEY_PLANTAG";
    public static final String KEY_QQ = "KEY_QQ";
    public static final String KEY_SCHOOLID = "KEY_SCHOOLID";
    public static final String KEY_SIGNNAME = "KEY_SIGNNAME";
    public static final String KEY_STATUS = "KEY_STATUS";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    /**
     * These two keys and KEY_SCHOOLID are stored as ints by saveUser, so read them with getInt,
     * not getString.
     */
    public static final String KEY_ZJMAXIMUM = "zjMaximum";
    public static final String KEY_PROBETIME = "probeTime";
    public static final String KEY_CHOSE_SUBJECT = "chose_subject";
    public static final String KEY_CHOSE_GRADE = "chose_grade";
    // 通用
    public static final String PROPERTIES_USER_NAME = "user_name";
    public static final String PROPERTIES_USER_PASSWORD = "user_password";
    // 用户ID
    public static final String PROPERTIES_USER_ID = "user_id";
    // 用户权限
    public static final String PROPERTIES_USER_POWER = "user_power";

    // 用户真实姓名
    public static final String PROPERTIES_USER_REALNAME = "user_realname";
    public static final String PROPERTIES_USER_PERSIONINFO = "user_persionInfo";
    public static final String PROPERTIES_USER_PERSIONMSG = "user_persionMsg";
    //用户设备ID
    public static final String PROPERTIES_USER_MACADDRESS = "user_macAddress";

    //用户试用模式
    public static final String PROPERTIES_TRY_MODEL = "trymodel";

    //用户离线模式
    public static final String PROPERTIES_OUTLINE_MODEL = "outlinemodel";
    // 用户答疑拍照图片本地保存目录（发题）
    public static final String PROPERTIES_USER_CAMERA_QUESTION_DIR = "camera_question_dir";
    // 用户答疑拍照图片本地保存目录（存解）
    public static final String PROPERTIES_USER_CAMERA_ANSWER_DIR = "camera_answer_dir";
    // 用户答疑拍照图片发送后本地保存目录（发题）
    public static final String PROPERTIES_USER_CAMERA_QUESTION_SENDED_DIR = "camera_send_dir";

    //用户答疑本地保存目录（发题）
    public static final String PROPERTIES_USER_JH_QUESTION_DIR = "jh_question_dir";
    //用户答疑本地保存目录（存解）
    public static final String PROPERTIES_USER_JH_ANSWER_DIR = "jh_answer_dir";
    //用户答疑本地保存目录（已发的题）
    public static final String PROPERTIES_USER_JH_QUESTION_SENDED_DIR = "jh_question_sended_dir";

    /**
     * Directory keys for the ds module, named like the jh directory keys above them.
     */
    public static final String PROPERTIES_USER_DS_QUESTION_DIR = "ds_question_dir";
    public static final String PROPERTIES_USER_DS_ANSWER_DIR = "ds_answer_dir";
    public static final String PROPERTIES_USER_DS_QUESTION_SENDED_DIR = "ds_question_sended_dir";
    // jh登录密码
    public static final String PROPERTIES_JH_PASSWORD = "jh_password";
    // 自动接收推送
    public static final String PROPERTIES_CONFIG_AUTORECEIVE = "autoreceive";
    /**
     * Stored as strings by saveUser but never read back by getCurrentUser, so reach them through
     * getString.
     */
    public static final String PROPERTIES_ENDDATE = "enddate";
    public static final String PROPERTIES_VALIDNUM = "validnum";
    /**
     * Permission keys. saveUser writes most of them as ints, but grade, sxjc, wljc, hxjc, school
     * and integration as strings and overdue as a boolean, so each getter must match.
     */
    public static final String permis_grade = "grade";
    public static final String permis_sxjc = "sxjc";
    public static final String permis_wljc = "wljc";
    public static final String permis_hxjc = "hxjc";
    public static final String permis_integration = "integration";
    public static final String permis_popedom = "popedom";
    public static final String permis_ocr = "ocr";
    public static final String permis_sound = "sound";
    public static final String permis_banner = "banner";
    public static final String permis_school = "school";

    /**
     * Module flags from czjh down to camera are saved as ints and are not copied back into the
     * cached User; read them with getInt.
     */
    public static final String permis_czjh = "czjh";
    public static final String permis_jh_edit = "jh_edit";
    public static final String permis_jh_function_graph = "jh_function_graph";
    public static final String permis_jh_mult_graph = "jh_mult_graph";
    public static final String permis_jh_search = "jh_search";
    public static final String permis_jh_example = "jh_example";
    public static final String permis_jh_toanswer = "jh_toanswer";
    public static final String permis_czds = "czds";
    public static final String permis_ds_edit = "ds_edit";
    public static final String permis_ds_search = "ds_search";
    public static final String permis_ds_example = "ds_example";
    public static final String permis_ds_toanswer = "ds_toanswer";
    public static final String permis_bookbus = "bookbus";
    public static final String permis_examcenter = "examcenter";
    public static final String permis_experiment = "experiment";
    public static final String permis_papercheck = "papercheck";
    public static final String permis_camera = "camera";
    public static final String permis_overdue = "overdue";
    public static final String permis_user_type = "user_type";

    /**
     * Cached current user shared by every instance. It is filled lazily by getCurrentUser and set
     * back to null by saveUser and clearCurrentUserName, so the next read reloads it from disk.
     */
    private static User mUser = null;

    /**
     * Static, so it is shared by all instances and by update. Each new instance replaces it with
     * the context it was given.
     */
    static Context context = null;

    /**
     * Stores the context statically rather than per instance, so a UserConfig built anywhere makes
     * the static update usable.
     */
    public UserConfig(Context context) {
        UserConfig.context = context;
    }

    /**
     * Resolves the current user's file in two steps: it reads currentUserName from the shared
     * file, then opens the file named by hashing that name. If no name is stored, the empty name
     * is hashed, so reads and writes still go to one file that every logged-out call shares.
     */
    public SharedPreferences getCurrectUserSharedPreferences() {
        SharedPreferences sharepreferences = context.getSharedPreferences("com.lftForPhone.users", Context.MODE_PRIVATE);
        String currentUser = sharepreferences.getString("currentUserName", "");
        // 将用户名的MD5值作为该用户配置文件的唯一标识
        String md5Name = MD5forZhiShiDian.md5(currentUser);
        return context.getSharedPreferences(md5Name, Context.MODE_PRIVATE);
    }

    /**
     * The generic getters each reopen the current user's file and fall back to "", false or 0 when
     * the key is absent.
     */
    public String getString(String key) {
        SharedPreferences share = getCurrectUserSharedPreferences();
        return share.getString(key, "");
    }

    public boolean getBoolean(String key) {
        SharedPreferences share = getCurrectUserSharedPreferences();
        return share.getBoolean(key, false);
    }

    public int getInt(String key) {
        SharedPreferences share = getCurrectUserSharedPreferences();
        return share.getInt(key, 0);
    }

    /**
     * commit writes to disk synchronously before returning; its success result is ignored.
     */
    private void setBoolean(String key, boolean value) {
        SharedPreferences shareusers = getCurrectUserSharedPreferences();
        SharedPreferences.Editor userEditor = shareusers.edit();
        userEditor.putBoolean(key, value);
        userEditor.commit();
    }

    public void setTTSStatus(boolean value) {
        setBoolean(KEY_TTS_STATUS, value);
    }

    public void setCamreaDefault(boolean value) {
        setBoolean(KEY_DEFAULT_CAMERA, value);
    }

    public boolean getTTSStatus() {
        return getBoolean(KEY_TTS_STATUS);
    }

    public boolean getCamreaDefault() {
        return getBoolean(KEY_DEFAULT_CAMERA);
    }

    /**
     * Only the subject and grade setters below use this; other string fields are written through
     * saveUser or update.
     */
    private void setString(String key, String value) {
        SharedPreferences shareusers = getCurrectUserSharedPreferences();
        SharedPreferences.Editor userEditor = shareusers.edit();
        userEditor.putString(key, value);
        userEditor.commit();
    }

    public void setChoseSubject(String value) {
        setString(KEY_CHOSE_SUBJECT, value);
    }

    public void setChoseGrade(String value) {
        setString(KEY_CHOSE_GRADE, value);
    }

    public String getChoseSubject() {
        return getString(KEY_CHOSE_SUBJECT);
    }

    public String getChoseGrade() {
        return getString(KEY_CHOSE_GRADE);
    }

    /**
     * 获取当前登录用户
     */
    public User getCurrentUser() {
        // Stays unassigned on the paths that return early; the loading path below assigns it
        // before use.
        String currentUserName;
        // A cached user is returned as is, so changes written later through update or setString
        // will not show in it until the cache is reset.
        if (mUser == null) {
            SharedPreferences shareusers = getCurrectUserSharedPreferences();
            currentUserName = shareusers.getString(PROPERTIES_USER_NAME, "");
            // An empty stored name means nobody is logged in; mUser is still null then, so the
            // caller gets null.
            if (currentUserName != null && !currentUserName.equals("")) {
                mUser = new User();
                mUser.setUserName(currentUserName);
            } else {
                return mUser;
            }
        } else {
            return mUser;
        }
        // 将用户名的MD5值作为该用户配置文件的唯一标识
        String md5Name = MD5forZhiShiDian.md5(mUser.getUserName());
        SharedPreferences share = context.getSharedPreferences(md5Name, Context.MODE_PRIVATE);

        // Sets the same name the new User already holds.
        mUser.setUserName(currentUserName);

        mUser.setId(share.getString(PROPERTIES_USER_ID, ""));
        mUser.setPower(share.getString(PROPERTIES_USER_POWER, ""));
        mUser.setRealname(share.getString(PROPERTIES_USER_REALNAME, ""));
        mUser.setPersionInfo(share.getString(PROPERTIES_USER_PERSIONINFO, ""));
        mUser.setPersionMsg(share.getString(PROPERTIES_USER_PERSIONMSG, ""));
        mUser.setMacAddress(share.getString(PROPERTIES_USER_MACADDRESS, ""));
        mUser.setPassword(share.getString(PROPERTIES_USER_PASSWORD, ""));
        mUser.setJhmm(share.getString(PROPERTIES_JH_PASSWORD, ""));
        // Read as a boolean because saveUser's final write for this key is a boolean.
        mUser.setAutoReceive(share.getBoolean(PROPERTIES_CONFIG_AUTORECEIVE, false));
        mUser.setSchoolName(share.getString(PROPERTIES_USER_SCHOOLNAME, ""));
        mUser.setOcr(share.getInt(permis_ocr, 0));
        mUser.setSound(share.getInt(permis_sound, 0));
        mUser.setBanner(share.getInt(permis_banner, 0));
        mUser.setSchool(share.getString(permis_school, ""));
        mUser.setIntegration(share.getString(permis_integration, ""));
        mUser.setAddress(share.getString(KEY_ADDRESS, ""));
        mUser.setClassId(share.getString(KEY_CLASSID, ""));
        mUser.setCreateTime(share.getString(KEY_CREATETIME, ""));
        mUser.setEmail(share.getString(KEY_EMAIL, ""));
        mUser.setJhPassWord(share.getString(KEY_JHPASSWORD, ""));
        mUser.setPhone(share.getString(KEY_PHONE, ""));
        mUser.setPlanTag(share.getString(KEY_PLANTAG, ""));
        mUser.setQq(share.getString(KEY_QQ, ""));
        mUser.setGrade(share.getString(permis_grade, ""));
        // Read with getInt because saveUser writes it with putInt; getString on this key would
        // throw.
        mUser.setSchoolId(share.getInt(KEY_SCHOOLID, 0));
        mUser.setSignName(share.getString(KEY_SIGNNAME, ""));
        mUser.setStatus(share.getString(KEY_STATUS, ""));
        mUser.setBindingQQ(share.getString(KEY_BINDINGQQ, ""));
        mUser.setProbeTime(share.getInt(KEY_PROBETIME, 0));
        mUser.setZjMaximum(share.getInt(KEY_ZJMAXIMUM, 0));
        // Overdue is the only permission saved and read as a boolean.
        mUser.setOverdue(share.getBoolean(permis_overdue, false));
        mUser.setPopedom(share.getInt(permis_popedom, 0));

        mUser.setUser_type(share.getInt(permis_user_type, 0));
        return mUser;
    }

    /**
     * Changes only which user's file later calls resolve; the cached mUser is left alone, so call
     * clearCurrentUserName or saveUser to force a reload.
     */
    public void setCurrectUserName(String currentUserName) {
        SharedPreferences shareusers = context.getSharedPreferences("com.lftForPhone.users", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = shareusers.edit();
        userEditor.putString("currentUserName", currentUserName);
        userEditor.commit();
    }

    /**
     * Logs out by blanking the stored name and dropping the cache. The user's own file and Db
     * entry stay, so their saved password is still there.
     */
    public void clearCurrentUserName() {
        SharedPreferences shareusers = context.getSharedPreferences("com.lftForPhone.users", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = shareusers.edit();
        userEditor.putString("currentUserName", "");
        userEditor.commit();
        mUser = null;
    }

    /**
     * Opens a fresh Db for each call and closes it right away; how duplicates are handled is up to
     * Db.addUserName.
     */
    public void addUserName(String userName) {
        Db db = new Db(context);
        db.addUserName(userName);
        db.close();
    }

    /**
     * Removes the name from the Db list, then empties that user's file entirely. The current-user
     * name and the cached mUser are not touched, even when the deleted user is the current one.
     */
    public void deleteUserName(String userName) {
        Db db = new Db(context);
        db.deleteUserName(userName);
        db.close();

        SharedPreferences share = context.getSharedPreferences(MD5forZhiShiDian.md5(userName), Context.MODE_PRIVATE);
        Editor editor = share.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The empty list is replaced by whatever Db returns, so the result comes from
     * Db.getUserNameLists, not from this ArrayList.
     */
    public List<String> getUserNameLists() {
        List<String> lists = new ArrayList<String>();
        Db db = new Db(context);
        lists = db.getUserNameLists();
        db.close();
        return lists;
    }

    /**
     * A compile-time constant, so its use earlier in getCurrentUser is valid even though it is
     * declared here.
     */
    public static final String PROPERTIES_USER_SCHOOLNAME = "user_schoolname";

    /**
     * 记住用户名及密码
     */
    public void saveUser(User user) {
        // Clears the cache first so the next getCurrentUser rebuilds the user from what is written
        // below.
        mUser = null;
        this.setCurrectUserName(user.getUserName());
        // Records the name as current and adds it to the Db list before the profile itself is
        // committed.
        addUserName(user.getUserName());

        String md5Name = MD5forZhiShiDian.md5(user.getUserName());
        SharedPreferences share = context.getSharedPreferences(md5Name, Context.MODE_PRIVATE);
        Editor editor = share.edit();
        // Saving a real account always switches try mode off for that user.
        editor.putBoolean(PROPERTIES_TRY_MODEL, false);
        editor.putString(PROPERTIES_USER_ID, user.getId());
        editor.putString(PROPERTIES_USER_POWER, user.getPower());
        editor.putString(PROPERTIES_USER_REALNAME, user.getRealname());
        editor.putString(PROPERTIES_USER_PERSIONINFO, user.getPersionInfo());
        editor.putString(PROPERTIES_USER_PERSIONMSG, user.getPersionMsg());
        editor.putString(PROPERTIES_USER_MACADDRESS, user.getMacAddress());
        editor.putString(PROPERTIES_USER_NAME, user.getUserName());
        editor.putString(PROPERTIES_USER_PASSWORD, user.getPassword());
        editor.putString(PROPERTIES_JH_PASSWORD, user.getJhmm());
        // The same key is written twice in one edit; the later putBoolean replaces this string, so
        // a boolean is stored and getCurrentUser reads it with getBoolean.
        editor.putString(PROPERTIES_CONFIG_AUTORECEIVE, user.isAutoReceive() ? "true" : "false");
        editor.putBoolean(PROPERTIES_CONFIG_AUTORECEIVE, user.isAutoReceive());

        editor.putInt(permis_user_type, user.getUser_type());

        editor.putInt(permis_czjh, user.getCzjh());
        editor.putInt(permis_jh_edit, user.getJh_edit());
        editor.putInt(permis_jh_function_graph, user.getJh_function_graph());
        editor.putInt(permis_jh_mult_graph, user.getJh_mult_graph());
        editor.putInt(permis_jh_search, user.getJh_search());
        editor.putInt(permis_jh_example, user.getJh_example());
        editor.putInt(permis_jh_toanswer, user.getJh_toanswer());
        editor.putInt(permis_czds, user.getCzds());
        editor.putInt(permis_ds_edit, user.getDs_edit());
        editor.putInt(permis_ds_search, user.getDs_search());
        editor.putInt(permis_ds_example, user.getDs_example());
        editor.putInt(permis_ds_toanswer, user.getDs_toanswer());
        editor.putInt(permis_bookbus, user.getBookbus());
        editor.putInt(permis_examcenter, user.getExamcenter());
        editor.putInt(permis_experiment, user.getExperiment());
        editor.putInt(permis_papercheck, user.getPapercheck());
        editor.putInt(permis_camera, user.getCamera());
        editor.putBoolean(permis_overdue, user.isOverdue());

        editor.putString(PROPERTIES_ENDDATE, user.getEnddate());
        editor.putString(PROPERTIES_VALIDNUM, user.getValidnum());
        editor.putString(permis_grade, user.getGrade());
        editor.putString(permis_sxjc, user.getSxjc());
        editor.putString(permis_wljc, user.getWljc());
        editor.putString(permis_hxjc, user.getHxjc());
        editor.putInt(permis_popedom, user.getPopedom());
        editor.putInt(permis_ocr, user.getOcr());
        editor.putInt(permis_sound, user.getSound());
        editor.putInt(permis_banner, user.getBanner());
        editor.putString(permis_school, user.getSchool());
        editor.putString(permis_integration, user.getIntegration());
        editor.putString(PROPERTIES_USER_SCHOOLNAME, user.getSchoolName());


        editor.putString(KEY_ADDRESS, user.getAddress());
        editor.putString(KEY_CLASSID, user.getClassId());
        editor.putString(KEY_CREATETIME, user.getCreateTime());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_JHPASSWORD, user.getJhPassWord());
        editor.putString(KEY_PHONE, user.getPhone());
        editor.putString(KEY_PLANTAG, user.getPlanTag());
        editor.putString(KEY_QQ, user.getQq());
        editor.putInt(KEY_SCHOOLID, user.getSchoolId());
        editor.putString(KEY_SIGNNAME, user.getSignName());
        editor.putString(KEY_STATUS, user.getStatus());
        editor.putString(KEY_BINDINGQQ, user.getBindingQQ());
        editor.putInt(KEY_PROBETIME, user.getProbeTime());
        editor.putInt(KEY_ZJMAXIMUM, user.getZjMaximum());

        // All fields are written in a single commit, so they reach disk together.
        editor.commit();
    }

    /**
     * Reads from the named user's file, not the current one, so any remembered account can be
     * checked; it returns "" if none is stored.
     */
    public String getUserPassword(String userName) {
        String password = "";
        String md5Name = MD5forZhiShiDian.md5(userName);

        SharedPreferences share = context.getSharedPreferences(md5Name, Context.MODE_PRIVATE);
        password = share.getString(PROPERTIES_USER_PASSWORD, "");
        return password;
    }

    /**
     * 更改相对应的SharedPreferences值
     */
    public static void update(String username, String key, String val) {
        // Static, so it depends on a UserConfig having set context already. It always writes a
        // string, so using it on a key stored as an int or boolean makes that key's typed getter
        // throw afterwards.
        SharedPreferences share = context
                .getSharedPreferences(MD5forZhiShiDian.md5(username), Context.MODE_PRIVATE);
        Editor editor = share.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * 清空新浪授权的
     */
    public void clearWeibo() {
        // Removes only the three authorization keys from the current user's file and leaves all
        // other fields as they are.
        SharedPreferences share = getCurrectUserSharedPreferences();
        Editor editor = share.edit();
        editor.remove("weiboName");
        editor.remove("token");
        editor.remove("expiresTime");
        editor.commit();
    }
}
