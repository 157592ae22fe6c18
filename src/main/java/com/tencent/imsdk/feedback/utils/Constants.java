/*
 * Shared constants for the feedback module: storage path fragments, server endpoints, key names,
 * view-update message codes and author type codes; CURRENT_PACKAGE_NAME is the only mutable value.
 */
package com.tencent.imsdk.feedback.utils;

import android.os.Environment;

import java.io.File;

public class Constants {


    /**
     * Directory fragments begin and end with File.separator, so they can be joined between a root
     * path and a file name without adding separators.
     */
    public final static String CONVERSATION_DETAIL_DIRECTORY = File.separator + "Converstations" + File.separator;
    public final static String FAQ_DETAIL_DIRECTORY= File.separator + "FAQs" + File.separator;
    public final static String USERS_DIRECTORY= File.separator + "Users" + File.separator;

    public final static String IMAGE_PATH= File.separator + "Image" + File.separator;

    //存放conversation的状态/最后更新时间的FilePath
    public final static String CONVERSATION_STATUS_FILE = File.separator + "ConverstationStatus";

    public final static String CONVERSATION_SUPPORT_NEW_TIME = File.separator + "ConversationSupportNewTime";

    //rootPath

    public final static String FILES_STORE_ROOT_PATH = Environment.getExternalStorageDirectory() + "/Android/data/";
    /**
     * File and directory fragments for per-language FAQ data; the file fragments start with a
     * separator, and the directory fragment also ends with one.
     */
    public final static String EACH_LANGUAGE_FAQ_FILE = File.separator + "FAQ";
    public final static String EACH_LANGUAGE_LASTUPDATE_FILE = File.separator + "Lastupdate";
    public final static String EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY = File.separator + "FAQDetail" + File.separator;
    /**
     * These endpoints share one host and API path prefix.
     */
    public static final String PULL_FAQ_URL = "http://apps.feedback.example/index.php/api/ClientApi/pullFaq";
    public static final String PULL_FEEDBACK_REPONSE_URL = "http://apps.feedback.example/index.php/api/ClientApi/pullReponse";
    public static final String ADD_FEEDBACK_URL = "http://apps.feedback.example/index.php/api/ClientApi/addFeedback";
    public static final String SEND_FEEDBACK_IMAGE_URL = "http://apps.feedback.example/index.php/api/ClientApi/uploadImg";
    public static final String DETAIL_FILE_PATH = "detail_path";
    public static final String DETAIL_ITEM_TITLE = "title_name";
    public static final String IS_FORCE_UPDATE = "is_force_update";
    /**
     * Level indexes: 0 for the first directory and 1 for the second.
     */
    public static final int FIRST_DIRECTORY = 0;
    public static final int Second_DIRECTORY = 1;
    public static final String DETAIL_FILE_ITEM_CATEGORY = "item_category";
    /**
     * A long run of space characters only.
     */
    public static final String FEEDBACK_BLANK = "                                                                                                                                                                                                                                              ";
    //点赞
    public static final String VOTE_FAQ_URL = "http://apps.feedback.example//index.php/api/ClientApi/voteFaq";
    public static final String FEEDBACK_DEFAULT_OPENID = "feedback_default_openId1";
    public static final int SELECT_PICTURE_BY_PICK_PHOTO = 1;

    /**
     * Message codes 100001 and 100002 for list-view and button updates, kept well apart from the
     * small int constants here.
     */
    public static final int COMMON_UPDATE_QUESTION_LISTVIEW = 100001;
    public static final int COMMON_UPDATE_QUESTION_BUTTON =100002;


    //author type
    public static final int FEEDBACK_AUTHOR_ME = 1;
    /**
     * Author type 1 is the player, 2 the support team and 3 an automatic support-team reply;
     * FEEDBACK_AUTHOR_FROM_ME is the matching text label.
     */
    public static final int FEEDBACK_AUTHOR_SUPPORT_TEAM = 2;
    public static final int FEEDBACK_AUTHOR_SUPPORT_TEAM_AUTO = 3;
    public static final String FEEDBACK_AUTHOR_FROM_ME = "ME";

    /**
     * Not final and starts empty, so paths built from it have no package segment until something
     * assigns it.
     */
    public static String CURRENT_PACKAGE_NAME = "";
}
