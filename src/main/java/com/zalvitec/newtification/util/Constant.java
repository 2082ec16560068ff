/*
 * Collects the string constants shared across the app in one holder: short lowercase identifiers,
 * endpoint URLs for the news API, ad unit identifiers and a few uppercase markers. Every member is
 * a public static final String with a literal value, so callers reference them by class name and
 * the compiler inlines the values into the calling code.
 */
package com.zalvitec.newtification.util;

public class Constant {
	
    /**
     * One of three uppercase values, along with INVITE and GOTO_CONFIG; the rest are lowercase, so
     * any case-sensitive match must keep the exact spelling.
     */
    public static final String API_SUCCESS = "SUCCESS";
    public static final String BLACKLIST_SITES = "blacklist_sites";
 /**
  * Unlike the endpoints below, this points at a different host and sits outside the v2 path.
  */
 public static final String URL_APP_VFREE = "http://newsfeed.example/app";
    public static final String GCM_ID_USR = "gcm_id_usr";
    public static final String TIME_INSTALL = "time_install";
    public static final String CACHE_PAIS_CATEG = "cache_pais_categ";
    /**
     * The value differs from the name, and USUARIO_PRO below holds a separate string, so the two
     * are not interchangeable.
     */
    public static final String USER_IS_PRO = "you_are_pro";
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String NOTIFICATION_LAST = "notification_last";
    public static final String NO_NOTIFY = "no_notify";
    public static final String CACHE_NEWS = "cache_news";
    public static final String USUARIO_PRO = "usuario_pro";
    
    	/**
    	 * Each endpoint repeats the full host and v2 prefix; there is no shared base, so moving
    	 * the API means editing every URL line.
    	 */
    	public static final String URL_NEWS_MENU = "http://api.newsfeed.example/v2/news_menu.php";
    public static final String URL_REGISTER_USER = "http://api.newsfeed.example/v2/register_user.php";
     public static final String URL_INSERT_USER_ACTION = "http://api.newsfeed.example/v2/insert_user_action.php";
    public static final String URL_KEYWORD_USER = "http://api.newsfeed.example/v2/keyword_user.php";
     public static final String URL_NEWS_USER = "http://api.newsfeed.example/v2/news.php";
    public static final String URL_NEWS_SEARCH = "http://api.newsfeed.example/v2/news_search.php";
    public static final String URL_PAIS_CATEG_MENU = "http://api.newsfeed.example/v2/pais_categ_menu.php";
    public static final String URL_CONFIG_GRADE = "http://api.newsfeed.example/v2/config_grade.php";
     public static final String URL_PAIS_CATEG = "http://api.newsfeed.example/v2/pais_categ.php";
     public static final String URL_ALTER_KEYWORD_USER = "http://api.newsfeed.example/v2/alter_keyword.php";
     public static final String URL_CONFIG_NOTIFICATION = "http://api.newsfeed.example/v2/config_notification.php";
    public static final String URL_PAIS_CATEG_NOTIFICATION = "http://api.newsfeed.example/v2/pais_categ_notification.php";
     public static final String URL_ALTER_PUSH_CONFIG = "http://api.newsfeed.example/v2/alter_push_config.php";
     public static final String URL_CONFIRM_INVITE = "http://api.newsfeed.example/v2/confirm_invite.php";
     
    /**
     * Distinct from CACHE_TIME_PAIS_CATEG further down; the two values never collide.
     */
    public static final String CACHE_TIME = "cache_time";
    public static final String LAYOUT_SKIN = "layout_skin";
    public static final String LAYOUT_FONT_SIZE = "layout_font_size";
    /**
     * Single-letter codes, unlike the other values; add and delete differ only by this letter.
     */
    public static final String ACTION_KEYWORD_ADD = "i";
    public static final String ACTION_KEYWORD_DEL = "d";
    public static final String NEWS_READ_LATER = "news_read_later";
    public static final String CACHE_TIME_PAIS_CATEG = "cache_time_paiscateg";
    public static final String ALTER_CONFIG_STR = "server_alter_config_str";
    public static final String ALTER_CONFIG_INT = "server_alter_config_int";
    public static final String ID_USUARIO = "id_usuario";
    public static final String LAST_VERSION_APP = "last_version_app";
    /**
     * Pro and free variants hold different ad unit identifiers.
     */
    public static final String COD_INTERSTICIAL_PRO = "YOUR_INTERSTITIAL_PRO_AD_UNIT_ID";
    public static final String COD_INTERSTICIAL_FREE = "YOUR_INTERSTITIAL_FREE_AD_UNIT_ID";
    public static final String INVITE_CONFIRM = "invite_confirm";
    public static final String INVITE = "INVITE";
    public static final String GOTO_CONFIG = "GOTO_CONFIG";
    public static final String LARGE_BANNER_WV = "large_banner_wv";
    public static final String BLOCK_ADS = "block_ads";
    public static final String SHOW_INTERST_OPEN_WV = "show_interst_open_wv";


}
