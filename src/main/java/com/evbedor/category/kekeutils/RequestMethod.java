/*
 * Central list of the method-name strings for the API; each one is a compile-time constant because
 * interface fields are implicitly public, static and final. Most values follow a module_action
 * pattern whose prefix groups calls by area, such as customer_, friend_, word_, exam_ and
 * v9_news_. The constants are inlined into callers at compile time, so changing a value requires
 * recompiling every class that uses it.
 */
package com.evbedor.category.kekeutils;

public interface RequestMethod {


    /**
     * Calls with the v9_news_ prefix appear throughout the list rather than in one block. Search
     * by prefix before adding one, to avoid a second name for an existing value.
     */
    String getStudyCatIdList = "v9_news_getstudycatidlist";
    String getColumnList = "v9_news_getcolumnlist";

    // 用户中心
    String register = "customer_register";
    /**
     * Several values differ in spelling from their constant names; for example, inviteFriend holds
     * friend_invitfriend. When looking up a call, search by value, not by name.
     */
    String sendMsg = "customer_sendmsg";
    String sendEmailCode = "customer_sendemailcode";
    String forgetPassword = "customer_forgetpassword";
    String userBind = "customer_userbind";
    String reUserBind = "customer_reuserbind";
    String getUserNamesByEmail = "customer_getusernamesbyemail";
    String getLoginUrl = "customer_getloginurl";
    String activateAuthCode = "friend_activateauthcode";
    String inviteFriend = "friend_invitfriend";
    String myInviteFriend = "friend_myinvitfriend";
    String inviteFriendSort = "friend_invitfriendsort";
    String searchUser = "customer_searchuser";

    // 收藏
    String favoritesNewsList = "favorites_newslist";
    /**
     * Favorite and history calls come in add/cancel pairs for each item kind: news, news history
     * and menu.
     */
    String addFavoriteNews = "favorites_addnews";
    String cancelFavoriteNews = "favorites_cancelnews";
    String favoritesHistoryNewsList = "favorites_historynewslist";
    String addFavoriteNewsHistory = "favorites_addnewshistory";
    String cancelFavoriteNewsHistory = "favorites_cancelnewshistory";
    String favoritesMenuList = "favorites_menulist";
    String addFavoritesMenu = "favorites_addmenu";
    String cancelFavoritesMenu = "favorites_cancelmenu";

    // 背单词
    String addReciteWordsLog = "word_addrecitewordslog";
    String reciteWordsSort = "word_recitewordssort";
    /**
     * The only value in this list without a module prefix.
     */
    String login = "login";

    String getTeamList = "customer_getteamlist";

    /**
     * Group, thread and message calls; the thread_ values cover listing, detail, posting and
     * praise.
     */
    String mtagJoin = "mtag_join";
    String mtagQuit = "mtag_quitmtag";
    String threadList = "thread_threadlist";
    String searchNotificationMsg = "notification_searchmsg";
    String searchMsg = "msg_searchmsg";
    String messageCenter = "customer_messageceneter";
    String addMsg = "msg_add";
    String deleteMsgs = "msg_deletemsgs";
    String overlookMsg = "msg_overlookmsg";
    String addThread = "thread_addthread";
    String threadMsg = "thread_threadmsg";
    String threadPostList = "thread_postlist";
    String addPost = "thread_addpost";
    String postPraise = "thread_postpraise";
    String threadPraise = "thread_praise";
    String userHistoryList = "customer_userhistorylist";

    String getSpace = "customer_getspace";

    String userColumnList = "customer_usercolumnlist";
    String userSudokuList = "customer_usersudokulist";

    /**
     * Friend calls use the friend_ prefix and the activity feed uses doing_; both groups appear
     * again further down.
     */
    String addFriend = "friend_addfriend";
    String cancelFriend = "friend_cancelfriend";
    String attentionList = "friend_attentionlist";
    String fansList = "friend_fanslist";
    String doingList = "doing_doinglist";
    String myDoingList = "doing_mydoinglist";

    /**
     * Word-study calls under word_ sit next to news comment calls under v9_news_ in this block.
     */
    String setReciteWordsPraise = "word_setrecitewordspraise";
    String getStudyAllSort = "v9_news_getstudyallsort";
    String getWordRecordList = "word_getwordrecordlist";
    String getNewsWordList = "word_getnewswordlist";
    String moveSearch = "word_movesearch";
    String searchWord = "word_searchword";
    String getWordLibrarys = "word_getwordlibrarys";
    String getWordList = "word_getwordlist";
    String getWordInfo = "word_getwordinfo";
    String newsCommentPraise = "v9_news_commentpraise";
    String categoryCommentList = "v9_news_categorycommentlist";
    String categoryComment = "v9_news_categorycomment";
    String newsComment = "v9_news_newscomment";
    String newsCommentList = "v9_news_newscommentlist";

    String postHot = "thread_posthot";

    /**
     * Word category management covers add, update, delete and list, plus word upload and
     * getCoIdByCid.
     */
    String addWordCategory = "word_addcategory";
    String updateWordCategory = "word_updatecategory";
    String deleteWordCategory = "word_deletecategory";
    String getWordCategorys = "word_getcategorys";
    String uploadWords = "word_uploadwords";
    String getCoIdByCid = "word_getcoidbycid";

    String recommendMtagNameList = "thread_recommendmtagnamelist";
    String recommendMtag = "thread_recommendmtag";
    /**
     * recommendMtagAlt holds the same value as recommendMtag, so either name sends the same call.
     */
    String recommendMtagAlt = "thread_recommendmtag";
    String myTeam = "thread_myteam";
    String myTeamMore = "thread_myteammore";

    String getNewsList = "v9_news_getnewslist";


    // 考试
    String getQuestionIdPageList = "exam_getquestionidpagelist";
    /**
     * Exam calls; the question error and collection calls come in add, delete, get and get-ids
     * sets.
     */
    String getExamSubColumn = "exam_getsubcolumn";
    String getExamColumn = "exam_getcolumn";
    String getExamQuestions = "exam_getquestions";
    String getQuestionErrors = "exam_getquestionerrors";
    String getUserErrorTypes = "exam_getusererrortypes";
    String getQuestionCollects = "exam_getquestioncollects";
    String getUserCollectionTypes = "exam_getusercollectiontypes";

    /**
     * Deprecated, so using it produces a compiler warning. The matching delete and get-ids values
     * are not deprecated.
     */
    @Deprecated
    String addQuestionErrors = "exam_addquestionerrors";
    String deleteQuestionErrors = "exam_deletequestionerrors";
    String setExamLog = "exam_setexamlog";
    String getUserQuestionRecords = "exam_getuserquestionrecords";
    String addQuestionCollects = "exam_addquestioncollects";
    String deleteQuestionCollects = "exam_deletequestioncollects";
    String getQuestionErrorIds = "exam_getquestionerrorids";
    String getQuestionCollectIds = "exam_getquestioncollectids";



    /**
     * Class membership calls use teacher_, while the class add, cancel, level and index calls
     * further down use v9_news_.
     */
    String getMyClassList = "teacher_getmyclasslist";
    String getClassMsg = "teacher_getclassmsg";
    String joinClass = "teacher_joinclass";
    String quitClass = "teacher_quitclass";
    String friendDoingList = "doing_frienddoinglist";
    String getDoingMsg = "doing_getdoingmsg";
    String attentionDoingList = "doing_attentiondoinglist";
    String doingPraise = "doing_praise";
    String doingPraiseList = "doing_praiselist";

    String recommendExpert = "doing_recommendexpert";
    String addDoing = "doing_add";
    String replyHost = "doing_replyhost";
    String doingReply = "doing_reply";

    /**
     * The only upload call besides word_uploadwords.
     */
    String uploadFile = "customer_uploadfile";
    String getClassLevel = "v9_news_getclasslevel";
    String getClassIndex = "v9_news_getclassindex";
    String searchList = "v9_news_searchlist";
    String getStudyMsg = "v9_news_getstudymsg";
    String getStudyNewsSort = "v9_news_getstudynewssort";
    String addClass = "v9_news_addclass";
    String cancelClass = "v9_news_cancelclass";
    String setStudyPraise = "v9_news_setstudypraise";
    String getChapterList = "v9_news_getchapterlist";
    String getStudyCourse = "v9_news_getstudycourse";
    String getWordFilter = "v9_news_getwordfilter";
    String addStudySentence = "v9_news_addstudysentence";
    String getStudyReport = "v9_news_getstudyreport";
    String getStudySentence = "v9_news_getstudysentence";
    String getQuestionIdList = "exam_getquestionidlist";
    String getUserQuestionRecordId = "exam_getuserquestionrecordid";
    String getNewsContent = "v9_news_getcontent";
    String getNewsTeamList = "v9_news_getteamlist";
    String searchArticle = "v9_news_searcharticle";
    String getSubCategorys = "v9_news_getsubcategorys";
    /**
     * Account, sign, task, order and credit calls, all under customer_ except activateMessage.
     */
    String updatePassword = "customer_updatepassword";
    String signSort = "customer_signsort";
    String pointSort = "customer_pointsort";
    String sign = "customer_sign";
    String taskList = "customer_tasklist";
    String doTask = "customer_dotask";
    String activateMessage = "friend_activatemessage";
    String friendShareSort = "customer_friendsharesort";
    String getTaskMsg = "customer_gettaskmsg";
    String getMoreSetting = "customer_getmoresetting";
    String myOrders = "customer_myorders";
    String myCreditRecord = "customer_mycreditrecord";
    String setProfile = "customer_setprofile";
    /**
     * searchArticleAlt has the same value as searchArticle, so either name sends the same call.
     */
    String searchArticleAlt = "v9_news_searcharticle";
    String newsSearch = "v9_news_search";
    String getBanner = "v9_news_getbanner";



    /**
     * Last block of v9_news_ calls. Keep new values unique, since two pairs of constants in this
     * list already share values.
     */
    String newColumnLists = "v9_news_newcolumnlists";
    String getIndexMenuList = "v9_news_getindexmenulist";
    String getIndexArticleList = "v9_news_getindexarticlelist";


    String getStudyLevel = "v9_news_getstudylevel";

}
