package com.evraren.player.storage;

/**
 * The schema of fonePlayer.db, shared by the adapters that implement it: the tables of the
 * current version, and the back-up tables the upgrade from 4.0.x copies the old rows into.
 * Column names are the ones the adapters read and write.
 */
interface IFoneDatabase {

	String CREATE_DIRECTORY_TREE_TABLE = "CREATE TABLE IF NOT EXISTS tb_directory_tree ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, directory_name TEXT, directory_name_suffix TEXT, "
			+ "directory_path TEXT UNIQUE, directory_parent_path TEXT, directory_date_modified INTEGER, "
			+ "directory_author_name TEXT, directory_type INTEGER, file_album_name TEXT, "
			+ "file_date_duration INTEGER, file_is_encrypt INTEGER DEFAULT 0, file_size INTEGER, "
			+ "file_encrypt_time INTEGER);";

	String CREATE_PLAY_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS tb_play_record ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, ccid INTEGER, clid INTEGER, "
			+ "video_id INTEGER, play_record_type INTEGER, play_record_content_type INTEGER, "
			+ "play_record_name TEXT, play_record_image_url TEXT, play_record_play_url TEXT, "
			+ "play_record_already_play_time INTEGER, play_record_total_time INTEGER, "
			+ "play_record_create_time INTEGER, play_record_is_vip INTEGER, play_record_description TEXT, "
			+ "play_record_remove_url TEXT, play_record_favourite_url TEXT, play_record_detail_url TEXT, "
			+ "play_record_share_url TEXT, play_record_synchronzie_type INTEGER, "
			+ "play_record_episode_info TEXT, play_record_external_url TEXT, "
			+ "play_record_is_show_play_button INTEGER);";

	String CREATE_FAVOURITE_TABLE = "CREATE TABLE IF NOT EXISTS tb_favourite ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, ccid INTEGER, video_id INTEGER UNIQUE, "
			+ "clid INTEGER, favourite_name TEXT, favourite_image_url TEXT, favourite_episode_num TEXT, "
			+ "favourite_episode_info TEXT, favourite_content_type INTEGER, "
			+ "favourite_is_downloadable INTEGER, favourite_is_download INTEGER, "
			+ "favourite_detail_url TEXT, favourite_xyzplay_url TEXT, favourite_drama_url TEXT, "
			+ "favourite_synchronzie_type INTEGER, favourite_report_page INTEGER, "
			+ "favourite_is_vip INTEGER, favourite_create_time INTEGER);";

	String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS tb_notification ("
			+ "notification_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_server_id TEXT UNIQUE, "
			+ "notification_type INTEGER, notification_content_type INTEGER, "
			+ "notification_content_pattern_type INTEGER, notification_show_type INTEGER, "
			+ "notification_play_type INTEGER, notification_external_type INTEGER, "
			+ "notification_name TEXT, notification_content TEXT, notification_drama_name TEXT, "
			+ "notification_definition_type TEXT, notification_icon_url TEXT, "
			+ "notification_image_url TEXT, notification_url TEXT, notification_external_url TEXT, "
			+ "notification_share_url TEXT, notification_comment_reply_time TEXT, "
			+ "notification_feed_back_desc TEXT, notification_feed_back_time TEXT, "
			+ "notification_is_read INTEGER, notification_is_show INTEGER, "
			+ "notification_is_show_play_button INTEGER, notification_is_show_download_button INTEGER, "
			+ "notification_create_time INTEGER);";

	String CREATE_CUSTOM_CHANNEL_TABLE = "CREATE TABLE IF NOT EXISTS tb_custom_channel ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, custom_channel_id TEXT, custom_channel_name TEXT, "
			+ "custom_channel_url TEXT, custom_channel_type TEXT, custom_channel_is_custom TEXT, "
			+ "custom_channel_is_new TEXT, custom_channel_is_show TEXT);";

	String CREATE_CONTENT_SUBSCRIBE_TABLE = "CREATE TABLE IF NOT EXISTS tb_content_subscribe ("
			+ "content_subscribe_id INTEGER PRIMARY KEY AUTOINCREMENT, content_subscribe_name TEXT, "
			+ "content_subscribe_url TEXT, content_subscribe_time INTEGER, "
			+ "content_subscribe_program_id TEXT, content_subscribe_state INTEGER, "
			+ "content_subscribe_type INTEGER);";

	String CREATE_CONTENT_SUBSCRIBE_TEMPORARY_TABLE_4_0_X_TO_4_1_0 = "CREATE TABLE IF NOT EXISTS tb_content_subscribe_back_up ("
			+ "content_subscribe_id INTEGER, content_subscribe_name TEXT, "
			+ "content_subscribe_url TEXT, content_subscribe_time INTEGER);";

	String CREATE_OFFLINE_CACHE_FOLDER_TABLE = "CREATE TABLE IF NOT EXISTS tb_offline_cache_folder ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, ccid INTEGER UNIQUE, video_id INTEGER, "
			+ "offline_cache_folder_name TEXT, offline_cache_folder_image_url TEXT, "
			+ "offline_cache_folder_episode_num TEXT, offline_cache_folder_episode_update_info TEXT, "
			+ "offline_cache_folder_content_type INTEGER, offline_cache_folder_xyzplay_url TEXT, "
			+ "offline_cache_folder_drama_url TEXT, offline_cache_folder_create_time INTEGER, "
			+ "offline_cache_folder_source_name TEXT, offline_cache_folder_source_image_url TEXT);";

	String CREATE_OFFLINE_CACHE_FOLDER_TEMPORARY_TABLE_4_0_X_TO_4_1_0 = "CREATE TABLE IF NOT EXISTS tb_offline_cache_folder_back_up ("
			+ "id INTEGER, cid INTEGER, ccid INTEGER, video_id INTEGER, "
			+ "offline_cache_folder_name TEXT, offline_cache_folder_image_url TEXT, "
			+ "offline_cache_folder_episode_num TEXT, offline_cache_folder_episode_update_info TEXT, "
			+ "offline_cache_folder_content_type INTEGER, offline_cache_folder_xyzplay_url TEXT, "
			+ "offline_cache_folder_drama_url TEXT, offline_cache_folder_create_time INTEGER);";

	String CREATE_OFFLINE_CACHE_FILE_TABLE = "CREATE TABLE IF NOT EXISTS tb_offline_cache_file ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, ccid INTEGER, video_id INTEGER, "
			+ "offline_cache_file_name TEXT, offline_cache_file_image_url TEXT, "
			+ "offline_cache_file_episode_num TEXT, offline_cache_file_already_size INTEGER, "
			+ "offline_cache_file_total_size INTEGER, offline_cache_file_download_state INTEGER, "
			+ "offline_cache_file_content_type INTEGER, offline_cache_file_definition_type INTEGER, "
			+ "offline_cache_file_download_type INTEGER, offline_cache_file_duration INTEGER, "
			+ "offline_cache_file_fragment_count INTEGER, offline_cache_file_storage TEXT, "
			+ "offline_cache_file_xyzplay_url TEXT, offline_cache_file_sort_index INTEGER, "
			+ "offline_cache_file_error_code INTEGER, offline_cache_file_create_time INTEGER, "
			+ "offline_cache_file_is_old_data INTEGER, UNIQUE (cid, offline_cache_file_definition_type));";

	String CREATE_OFFLINE_CACHE_FILE_TEMPORARY_TABLE_4_0_X_TO_4_1_5 = "CREATE TABLE IF NOT EXISTS tb_offline_cache_file_back_up ("
			+ "id INTEGER, cid INTEGER, ccid INTEGER, video_id INTEGER, "
			+ "offline_cache_file_name TEXT, offline_cache_file_image_url TEXT, "
			+ "offline_cache_file_episode_num TEXT, offline_cache_file_already_size INTEGER, "
			+ "offline_cache_file_total_size INTEGER, offline_cache_file_download_state INTEGER, "
			+ "offline_cache_file_content_type INTEGER, offline_cache_file_definition_type INTEGER, "
			+ "offline_cache_file_download_type INTEGER, offline_cache_file_duration INTEGER, "
			+ "offline_cache_file_fragment_count INTEGER, offline_cache_file_storage TEXT, "
			+ "offline_cache_file_xyzplay_url TEXT, offline_cache_file_sort_index INTEGER, "
			+ "offline_cache_file_error_code INTEGER, offline_cache_file_create_time INTEGER);";

	String CREATE_FILE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS tb_file_download ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, file_download_url TEXT UNIQUE, "
			+ "file_download_file_name TEXT, file_download_desc TEXT, file_download_image_url TEXT, "
			+ "file_download_storage_path TEXT, file_download_version_name TEXT, "
			+ "file_download_version_code INTEGER, file_download_state_type INTEGER, "
			+ "file_download_type INTEGER, file_download_report_type INTEGER, "
			+ "file_download_already_size INTEGER, file_download_total_size INTEGER, "
			+ "file_download_is_running_notification INTEGER, file_download_is_finish_notification INTEGER, "
			+ "file_download_is_install INTEGER, file_download_is_error_toast INTEGER, "
			+ "file_download_is_limit_speed INTEGER, file_download_is_upgrade INTEGER, "
			+ "file_download_is_support_switch_network INTEGER);";
}
