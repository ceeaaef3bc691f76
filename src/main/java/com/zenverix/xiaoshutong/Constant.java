/*
 * Holds app-wide values as static members: the server base address and the REST endpoint addresses
 * built from it, preference and broadcast keys, a request code, and icon and label tables for the
 * teacher home grid, weekday images and share options. Each endpoint string is concatenated once
 * when the class loads, so it carries whatever URL holds at that moment. The two name fields and
 * the non-final arrays are shared state that any caller can change at runtime.
 */
package com.zenverix.xiaoshutong;

public class Constant {



    /**
     * Mutable global slots that start as empty strings; any screen can write and read them, so the
     * last writer wins.
     */
    public static String newProvinceName = "";
    public static String newCityName = "";

    public static final String LOGTAG_STRING = "李明的LOG";//DEBUG用的

    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";


    /**
     * AddNewAccountActivity.afterLogin broadcasts an Intent with this exact action string, so
     * receivers must register for it unchanged.
     */
    public static final String ACCOUNT_BROADTCAST_CHANGE = "change_account";
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * Request code for starting the add-account screen for a result; a caller matches it in
     * onActivityResult, so it must not clash with other request codes used by the same activity.
     */
    public static final int ACTIVITY_REQ_CODE_ADD_NEW_ACCOUNT = 10001;



    /**
     * WebServer端口的地址配置
     */

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 填应用AppId
    /**
     * Base address that every endpoint built below with URL + starts with; changing it moves all
     * of them together.
     */
    public static final String URL = "https://www.school-app.example";

    public static final String LOGIN_URL = URL + "/rest/v1/login";//    登录
    public static final String MEAL_URL = URL + "/rest/recipe/v1/detail";// 餐点
    public static final String MEAL_LIST_URL = URL + "/rest/recipe/v1/list";//查询餐点
    public static final String HOME_VIEWPAGER_URL = URL + "/rest/poster/v1/list";// HomeViewPager
    public static final String HOME_VIEWPAGER_CLICK_URL = URL + "/rest/poster/v1/view";//  ViewPager 点击事件 	发请求
    public static final String
            ATTENDENCE_TEACHER = URL + "/rest/teacherAttendance/v1/list";//教师考勤
    public static final String ATTENDENCE_URL = URL + "/rest/attendance/v1/list";//家长考勤列表
    public static final String CLASS_INFO_URL = URL + "/rest/attendance/v1/classInfo";// 家长考勤获取班级信息
    public static final String SUGGESTION_URL = URL + "/rest/systemSuggest/v1/content";// 家长端系统意见
    public static final String ASK_FOR_LEAVE_URL = URL + "/rest/attendance/v1/leave";//  家长端考勤请假
    /**
     * Some endpoint strings end with a slash and others do not; each is used verbatim, so the
     * trailing slash is part of the path a caller builds on.
     */
    public static final String SEMESTER_INFO_URL = URL + "/rest/curriculumSchedule/v1/schoolYearMngo/";// 	家长端  学期信息
    public static final String WEEK_SCHEDULE_URL = URL + "/rest/weeklyPlanSection/v1/content/";// 学期课程-周计划
    public static final String CLASS_PHOTO_LIST_URL = URL + "/rest/classAlbumImage/v1/list";// 	老师查询班级相册列表
    public static final String CLASS_PHOTO_CONTENT_URL = URL + "/rest/classAlbumImage/v1/content";//老师班级相册详情
    public static final String EXCELLENT_COURSE_URL = URL + "/rest/qualityCourse/v1/list";//	老师查看优质课程列表（分页）
    public static final String UPLOAD_HEAD_IMG_URL = URL + "/rest/profile/v1/upload";// 用户头像上传
    public static final String GET_NEWS_TYPE_URL = URL + "/rest/news/v1/category/";//老师端获取新闻类别
    public static final String POST_NEWS_SUMMARY_URL = URL + "/rest/news/v1/summary/";//老师查看新闻
    public static final String GET_NEWS_CONTENT_URL = URL + "/rest/news/v1/content/";//老师端新闻详情
    public static final String POST_ANNOUNCEMENT_URL = URL + "/rest/announcement/v1/summary";// 老师端通知
    public static final String GET_ANNOUNCEMENT_DETAIL_URL = URL + "/rest/announcement/v1/content/";//通知详情
    public static final String GET_PARENTING_TYPE_URL = URL + "/rest/parenting/v1/category/";//	家长端获取育儿知识类别
    public static final String POST_PARENTING_SUMMARY_URL = URL + "/rest/parenting/v1/summary";//	老师家长端 查询育儿知识 	分页
    public static final String GET_PARENTING_NEWS_URL = URL + "/rest/parenting/v1/top/";// 获取育儿精选接口
    public static final String GET_PARENTING_CONTENT_URL = URL + "/rest/parenting/v1/content/";//老师家长端 查询育儿知识详情
    public static final String POST_SEND_MESSAGE_URL = URL + "/rest/message/v1/add";//老师家长端 发送短信/weixin通知
    public static final String POST_INFORM_LIST = URL + "/rest/message/v1/list/";//	老师家长端查看消息
    public static final String GET_IS_READ_URL = URL + "/rest/message/v1/receiverRead/";//老师家长端 消息已读
    public static final String GET_DELETE_MESSAGE_URL = URL + "/rest/message/v1/receiverDelete/";//老师家长端 删除消息
    public static final String POST_CLASS_INFO_COURSE_URL = URL + "/rest/curriculumSchedule/v1/classInfo/";//	查询班级、备注、乘车信息
    public static final String SCHOOL_PHOTO_URL = URL + "/rest/campusviewImg/v1/albums";	//教师家长端 校园相册-列表
    public static final String SCHOOL_PHOTO_FOR_STATIC_URL = URL + "/rest/campusviewImg/v1/view";	//校园相册-查看次数
    /**
     * These three are plain key names, not addresses, and carry no URL prefix.
     */
    public static final String LOGIN_RESULT_SHAREPREFERENCE = "loginResult";
    public static final String DEVICEINFO_SHAREPREFERENCE = "deviceInfo";
    public static final String DATA_FROM_HTTP = "resultOfHttp";
    public static final String UPDATE_PERSONAL_INFO_URL = URL + "/rest/personal/v1/resetPersonal";//		修改老师家长端个人信息
    public static final String GET_MYSELF_URL = URL + "/rest/personal/v1";//		老师家长端获取个人详情
    public static final String UPLOAD_PERSONAL_HEAD_IMG_URL = URL + "/rest/personal/v1/upload/image";//	老师家长端个人头像上传
    public static final String PERSON_INFO_URL = URL + "/rest/personal/v1/personalInfo/";//		老师家长端获取个人资料
    public static final String GET_ADDRESS_INFO_URL = URL + "/rest/personal/v1/provinceInfo";//		老师家长端查询家庭住址省市
    public static final String UPDATE_STUDENT_INFO_URL = URL + "/rest/personal/v1/resetDictStudent";//	修改学生基本信息
    public static final String CONTACT_LIST_URL = URL + "/rest/friends/v1/list";//		查询老师/家长的朋友列表
    public static final String CONTACT_DETAIL_URL = URL + "/rest/friends/v1/content";//		老师/家长端根据id查询朋友详情
    public static final String GET_PATRIARCH_INFO_URL = URL + "/rest/message/v1/memberInfo/";//老师家长端获取发件人信息
    public static final String POST_RESET_PWD__URL = URL + "/rest/v1/resetPassword";//		重置密码
    public static final String GET_WEEKLY_LIST_URL = URL + "/rest/weeklyPlanSection/v1/list/";//学期课程-周计划列表
    public static final String GET_IDENTIFY_URL = URL + "/rest/v1/requestVCode/";//		获取短信验证码
    public static final String SCHOOL_INFO_URL = URL + "/rest/profile/v1/schoolInfo";// 		获取学校信息

    /**
     * Parallel to teacher_imgText: both hold nine entries and index i pairs icon i with label i,
     * so an item must be added, removed or reordered in both arrays at once. For example, index 3
     * is R.drawable.icon_meal with the label 餐点.
     */
    public static int[] teacher_imgs = {

            R.drawable.icon_inform,
            R.drawable.teacher_presence,
            R.drawable.icon_class,
            R.drawable.icon_meal,
            R.drawable.teacher_identity,
            R.drawable.teacher_parenting_icon,
            R.drawable.excellent_course,
            R.drawable.class_photo,
            R.drawable.icon_more

    };
    /**
     * Labels for the teacher grid, read by index alongside teacher_imgs; the last entry, 更多, pairs
     * with R.drawable.icon_more.
     */
    public static String[] teacher_imgText = new String[]{"通知", "出勤", "周计划",
            "餐点", "考勤", "育儿", "精品课程", "班级相册",
            "更多"};


    /**
     * Five weekday images, from index 0 for Monday through index 4 for Friday; there are no
     * weekend entries, so an index of 5 or 6 is out of range.
     */
    public static int[] week_imgs = new int[]{

            R.drawable.monday,//周一
            R.drawable.tuesday,//周2
            R.drawable.wednesday,//周3
            R.drawable.thursday,//周4
            R.drawable.friday//周5
    };


    /**
     * Parallel to share_name: index 0 pairs share_friends with 发送给朋友, and index 1 pairs
     * circle_of_friends with 分享到朋友圈.
     */
    public static int[] share_image = new int[]{
            R.drawable.share_friends,//分享微信好友
            R.drawable.circle_of_friends,//分享到微信朋友圈

    };
    public static String[] share_name = new String[]{"发送给朋友", "分享到朋友圈"};

    /**
     * Name of a SharedPreferences file, separate from the two preference names declared above.
     */
    public static final String SHAREDPREFERENCES_NAME = "first_pref";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
