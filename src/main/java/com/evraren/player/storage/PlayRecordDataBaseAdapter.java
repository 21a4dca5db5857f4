/*
 * Stores and reads video play records in the tb_play_record table through one shared
 * OperateDataBaseTemplate held by an eagerly created singleton. addPlayRecord checks whether a row
 * with the same key already exists and then hands the record to updatePlayRecordList or
 * addPlayRecordList. The key is the play URL, the video ID or the CID, chosen by record type and
 * VIP flag. The add and update methods lock on the TAG string, and each operation brackets its
 * database work with open and close on the template. Query methods map rows with getPlayRecord,
 * then attach offline cache fragments looked up by CID in OfflineCacheFragmentDataBaseAdapter.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录数据库的适配器。
 */
class PlayRecordDataBaseAdapter implements IFoneDatabase
{

	  /**
	   * Created when the class loads; the private constructor binds it to the template singleton,
	   * so every caller of getInstance shares one template.
	   */
	  private static final PlayRecordDataBaseAdapter mInstance = new PlayRecordDataBaseAdapter();  
	  private OperateDataBaseTemplate mGeneralDataBaseTemplate;
	  /**
	   * Serves both as the log tag and as the monitor object for the synchronized blocks in the
	   * add and update methods.
	   */
	  private static final String TAG = PlayRecordDataBaseAdapter.class.getSimpleName();
	  private PlayRecordDataBaseAdapter()
	  {
		  this.mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
	  }
	  
	  static PlayRecordDataBaseAdapter getInstance()
	  {
		  return mInstance;
	  }
	  
	  /**
	   * 转义SQL字符串常量中的单引号。
	   */
	  private static String escapeSql(String value)
	  {
		  // Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. it's
		  // becomes it''s. A null input stays null, which StringBuilder.append writes as the text
		  // null, giving the literal 'null'.
		  return value == null ? null : value.replace("'", "''");
	  }
	  
	  /**
	   * Runs the given SQL between open and close and reports neither a result nor a status.
	   */
	  public void exeSQL(String sql)
	  {
		 mGeneralDataBaseTemplate.open();
		 mGeneralDataBaseTemplate.execSQL(sql);
		 mGeneralDataBaseTemplate.close();
	  }
	  
	  /**
	   * Inserts or updates one record. It selects rows with the same type and key, sends the
	   * record to updatePlayRecordList if any row matched and to addPlayRecordList otherwise, and
	   * passes back -1 if that write fails or an exception is caught, else 1.
	   */
	  public int addPlayRecord(PlayRecord playRecord)
	  {
		  L.v(TAG, "addPlayRecord"+playRecord.toString());
			 
		  // The nested update and add calls lock on the same TAG object, and Java monitors let the
		  // holding thread re-enter. The existence check and the write therefore run without
		  // another TAG-locked writer in between.
		  synchronized(TAG)
		  {
			  StringBuilder selectSQL = new StringBuilder();
			  selectSQL.append("select * from ");
			  selectSQL.append("tb_play_record");
			  selectSQL.append(" where ");
			  selectSQL.append("play_record_type");
			  selectSQL.append("=");
			  selectSQL.append(playRecord.getPlayRecordType());
			  selectSQL.append(" and ");
			  
			  Cursor cursor = null;
			  // The key must match the one updatePlayRecordList uses in its where clause.
			  // Otherwise a row found here would not be the row rewritten there.
			  switch(playRecord.getPlayRecordType())
			  {
			     case PlayRecord.RECORD_PLAYER_LOCAL:
			     case PlayRecord.RECORD_WEB_NETWORK:
			     {
				     selectSQL.append("play_record_play_url");
				     selectSQL.append("=");
				     selectSQL.append("'");
				     selectSQL.append(escapeSql(playRecord.getPlayRecordPlayUrl()));
				     selectSQL.append("'");
				     break;
			     }
			     case PlayRecord.RECORD_PLAYER_NETWORK:
			     case PlayRecord.RECORD_PLAYER_CACHE:
			     {
			    	// VIP network or cache records are matched by video_id, all other network or
			    	// cache records by cid.
			    	if(playRecord.getPlayRecordIsVIP())
			     	{
			    		 selectSQL.append("video_id");
					     selectSQL.append("=");
					     selectSQL.append(playRecord.getPlayRecordVideoID());
			     	}
			    	else
			    	{
			    		 selectSQL.append("cid");
					     selectSQL.append("=");
					     selectSQL.append(playRecord.getPlayRecordCID());
			    	}
				    break;
			     }
			     case PlayRecord.RECORD_WEB_SOURCE:
			     {
			    	 selectSQL.append("cid");
				     selectSQL.append("=");
				     selectSQL.append(playRecord.getPlayRecordCID());
				     break;
			     }
		      }
		     
			  try
			  {
				  mGeneralDataBaseTemplate.open();
				  
				  cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
				  List<PlayRecord> updatePlayRecordList = new ArrayList<PlayRecord>();
				  List<PlayRecord> addPlayRecordList = new ArrayList<PlayRecord>();
				  
				  // Any positive count selects the update path. For example, with two matching
				  // rows the update's where clause rewrites both.
				  if(null != cursor && cursor.getCount() > 0)
				  {
					  updatePlayRecordList.add(playRecord);
				      
					  cursor.close();
				  }
				  else
				  {
					  addPlayRecordList.add(playRecord);
					  if(null != cursor)
					  {
						  cursor.close();
					  }
				  }
		
				  // The template is closed before the write call because addPlayRecordList and
				  // updatePlayRecordList each open and close it themselves.
				  mGeneralDataBaseTemplate.close();
				  
				  // Each list holds at most one record here; they exist only so the batch methods
				  // can be reused.
				  if (updatePlayRecordList.size() > 0)
	              {
					  if (updatePlayRecordList(updatePlayRecordList) < 0)
					  {
						  return -1;
					  }
	              }
				  
				  if (addPlayRecordList.size() > 0)
				  {
					  if (addPlayRecordList(addPlayRecordList) < 0)
					  {
						  return -1;
					  }
	              }
				  
				  return 1;
			  }
			  catch(Exception e)
			  {
				 e.printStackTrace();
				 L.v(TAG, e.getMessage());
				 // The success path closes the template before the writes, so this close covers
				 // only an exception thrown while the select phase has it open.
				 mGeneralDataBaseTemplate.close();
			  }
			  
		      return -1;
		  }//end synchronized
	 }
	  
 	/**
 	 * Inserts every record in one transaction, reusing a single prepared statement with 22
 	 * parameters for each row. Returns 1 once the transaction is marked successful, or -1 on any
 	 * exception.
 	 */
 	public int addPlayRecordList(List<PlayRecord> playRecordList)
	 {
		 synchronized(TAG)
		 {
			  StringBuilder insertSQL = new StringBuilder();
			  insertSQL.append("insert into ").append("tb_play_record").append(" (");
			 
			  insertSQL.append("cid").append(",");
			  insertSQL.append("ccid").append(",");
			  insertSQL.append("clid").append(",");
			  
			  insertSQL.append("video_id").append(",");
			  
			  insertSQL.append("play_record_type").append(",");
			  insertSQL.append("play_record_content_type").append(",");
			  insertSQL.append("play_record_name").append(",");
			  insertSQL.append("play_record_image_url").append(",");
			  insertSQL.append("play_record_play_url").append(",");
			  insertSQL.append("play_record_already_play_time").append(",");
			  insertSQL.append("play_record_total_time").append(",");
			  insertSQL.append("play_record_create_time").append(",");
			  insertSQL.append("play_record_is_vip").append(",");
			  insertSQL.append("play_record_description").append(",");
			 
			  insertSQL.append("play_record_remove_url").append(",");
			  insertSQL.append("play_record_favourite_url").append(",");
			  insertSQL.append("play_record_detail_url").append(",");
			  insertSQL.append("play_record_share_url").append(",");
			  insertSQL.append("play_record_synchronzie_type").append(",");
			  insertSQL.append("play_record_episode_info").append(",");
			  
			  insertSQL.append("play_record_external_url").append(",");
			  insertSQL.append("play_record_is_show_play_button");
			  // The number of placeholders must equal the number of listed columns, and bind
			  // indexes 1 to 22 below follow the column order exactly.
			  insertSQL.append(") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			  
			  try
			  {
				  mGeneralDataBaseTemplate.open();
				  mGeneralDataBaseTemplate.beginTransaction();
				  SQLiteStatement sqlStatement = mGeneralDataBaseTemplate.getSQLiteStatement(insertSQL.toString());
				  
				  // Every parameter is rebound for each row, so no value carries over from the
				  // previous record. An empty list skips the loop, commits an empty transaction
				  // and returns 1.
				  for(PlayRecord playRecord : playRecordList)
				  {
					  sqlStatement.bindLong(1, playRecord.getPlayRecordCID());
				      sqlStatement.bindLong(2, playRecord.getPlayRecordCCID());
				      sqlStatement.bindLong(3, playRecord.getPlayRecordCLID());
				      sqlStatement.bindLong(4, playRecord.getPlayRecordVideoID());
				      sqlStatement.bindLong(5, playRecord.getPlayRecordType());
				      sqlStatement.bindLong(6, playRecord.getPlayRecordContentType());
				      // SQLiteStatement.bindString throws IllegalArgumentException on null, so any
				      // null string field aborts the whole batch and the method returns -1.
				      sqlStatement.bindString(7, playRecord.getPlayRecordName());
				      sqlStatement.bindString(8, playRecord.getPlayRecordImageUrl());
				      sqlStatement.bindString(9, playRecord.getPlayRecordPlayUrl());
				      sqlStatement.bindLong(10, playRecord.getPlayRecordAlreadyPlayTime());
				      sqlStatement.bindLong(11, playRecord.getPlayRecordTotalTime());
				      sqlStatement.bindLong(12, playRecord.getPlayRecordCreateTime());
				      // Booleans are stored as 1 or 0; getPlayRecord reads only 1 back as true.
				      sqlStatement.bindLong(13, (playRecord.getPlayRecordIsVIP())?1:0);
				      sqlStatement.bindString(14, playRecord.getPlayRecordDescription());
				      
				      sqlStatement.bindString(15, playRecord.getPlayRecordRemoveUrl());
				      sqlStatement.bindString(16, playRecord.getPlayRecordFavouriteUrl());
				      sqlStatement.bindString(17, playRecord.getPlayRecordDetailUrl());
				      sqlStatement.bindString(18, playRecord.getPlayRecordShareUrl());
				      sqlStatement.bindLong(19, playRecord.getPlayRecordSynchronzieType());
				      sqlStatement.bindString(20, playRecord.getPlayRecordEpisodeUpdateInfo());
				      sqlStatement.bindString(21, playRecord.getPlayRecordExternalUrl());
				      sqlStatement.bindLong(22, (playRecord.getPlayRecordIsShowPlayButton())?1:0);
				      mGeneralDataBaseTemplate.insert(sqlStatement);
				  }
				  
				  // Reached only when every insert succeeded. The endTransaction in finally
				  // commits only a transaction marked here; if an insert throws, the transaction
				  // ends unmarked.
				  mGeneralDataBaseTemplate.setTransactionSuccessful();
				 
			  }
			  catch(Exception e)
			  {
				  e.printStackTrace();
				  if(null != e)
				  {
					  L.v(TAG, e.getMessage());
				  }
				  return -1;
			  }
			  finally
			  {
				  mGeneralDataBaseTemplate.endTransaction();
				  mGeneralDataBaseTemplate.close();
			  }
			  return 1;
		 }//end synchronized
	 }
 	
 	 /**
 	  * Rewrites existing rows in place, one update call per record, keyed the same way as
 	  * addPlayRecord. No transaction wraps the loop, so an exception stops at that record and
 	  * leaves earlier updates applied. The method returns 1 even when an update matched no rows.
 	  */
 	 public int updatePlayRecordList(List<PlayRecord> playRecordList)
	 {
 		synchronized(TAG)
 		{
 			try
 			{
 				mGeneralDataBaseTemplate.open();
 				
 				for(PlayRecord playRecord : playRecordList)
 				{
 					ContentValues contentValues = new ContentValues();
 					contentValues.put("cid", playRecord.getPlayRecordCID());
 					contentValues.put("ccid", playRecord.getPlayRecordCCID());
 					contentValues.put("clid", playRecord.getPlayRecordCLID());
 					contentValues.put("video_id", playRecord.getPlayRecordVideoID());
 					
 					contentValues.put("play_record_type", playRecord.getPlayRecordType());
 					contentValues.put("play_record_content_type", playRecord.getPlayRecordContentType());
 				    contentValues.put("play_record_name", playRecord.getPlayRecordName());
 					// An empty or null image URL is left out of the values, so the stored image
 					// URL is kept.
 					if (!TextUtils.isEmpty(playRecord.getPlayRecordImageUrl()))
					{
 						contentValues.put("play_record_image_url", playRecord.getPlayRecordImageUrl());
 					}
 					contentValues.put("play_record_play_url", playRecord.getPlayRecordPlayUrl());
 					contentValues.put("play_record_already_play_time", playRecord.getPlayRecordAlreadyPlayTime());
 					// play_record_total_time is not among the updated columns, so the value
 					// written at insert stays in place.
 					contentValues.put("play_record_create_time", playRecord.getPlayRecordCreateTime());
 					
 					contentValues.put("play_record_is_vip", playRecord.getPlayRecordIsVIP());
 					contentValues.put("play_record_description", playRecord.getPlayRecordDescription());
 					
 					contentValues.put("play_record_remove_url", playRecord.getPlayRecordRemoveUrl());
 					contentValues.put("play_record_favourite_url", playRecord.getPlayRecordFavouriteUrl());
 					contentValues.put("play_record_detail_url", playRecord.getPlayRecordDetailUrl());
 					contentValues.put("play_record_share_url", playRecord.getPlayRecordShareUrl());
 					contentValues.put("play_record_synchronzie_type", playRecord.getPlayRecordSynchronzieType());
 					contentValues.put("play_record_episode_info", playRecord.getPlayRecordEpisodeUpdateInfo());
 					
 					contentValues.put("play_record_external_url", playRecord.getPlayRecordExternalUrl());
 					contentValues.put("play_record_is_show_play_button", playRecord.getPlayRecordIsShowPlayButton());
 					
 					StringBuilder whereClauseSB = new StringBuilder();
 					// The type is always part of the where clause, so a row with the same URL or
 					// ID but a different type is not touched.
 					whereClauseSB.append("play_record_type").append("=").append(playRecord.getPlayRecordType());
 					whereClauseSB.append(" and ");
 					
 					switch(playRecord.getPlayRecordType())
 					{
 					    case PlayRecord.RECORD_PLAYER_LOCAL:
 					    case PlayRecord.RECORD_WEB_NETWORK:
 					    {
 					    	// The URL is passed as a bound argument, so unlike the select in
 					    	// addPlayRecord it needs no quote escaping.
 					    	whereClauseSB.append("play_record_play_url").append("=?");
 							int result = mGeneralDataBaseTemplate.update("tb_play_record",contentValues,
 									whereClauseSB.toString(), new String[] { playRecord.getPlayRecordPlayUrl()});
 					    	L.v(TAG, "updatePlayRecordList", "result="+result+" PLAY_RECORD_PLAY_URL="+playRecord.getPlayRecordPlayUrl());
 					    	break;
 					    }
 					    case PlayRecord.RECORD_PLAYER_NETWORK:
 					    case PlayRecord.RECORD_PLAYER_CACHE:
 					    {
 					    	if(playRecord.getPlayRecordIsVIP())
 					    	{
 					    		whereClauseSB.append("video_id").append("=?");
 								int result = mGeneralDataBaseTemplate.update("tb_play_record",contentValues,
 										whereClauseSB.toString(), new String[] { String.valueOf(playRecord.getPlayRecordVideoID())});
 								L.v(TAG, "updatePlayRecordList","result="+result+" PLAY_RECORD_VIDEO_ID="+playRecord.getPlayRecordVideoID());
 							}
 					    	else
 					    	{
 					    		whereClauseSB.append("cid").append("=?");
 								int result = mGeneralDataBaseTemplate.update("tb_play_record",contentValues,
 										whereClauseSB.toString(), new String[] { String.valueOf(playRecord.getPlayRecordCID())});
 								L.v(TAG, "updatePlayRecordList", "result="+result+" PLAY_RECORD_CID="+playRecord.getPlayRecordCID());
 					    	}
 					    	
 					    	break;
 					    }
 						case PlayRecord.RECORD_WEB_SOURCE:
 						{
 							whereClauseSB.append("cid").append("=?");
 							int result = mGeneralDataBaseTemplate.update("tb_play_record",contentValues,
 									whereClauseSB.toString(), new String[] { String.valueOf(playRecord.getPlayRecordCID())});
 							L.v(TAG, "updatePlayRecordList", "result="+result+" PLAY_RECORD_CID="+playRecord.getPlayRecordCID());
 							break;
 						}
				    	// Any other type builds no update; the record is skipped and still counts
				    	// toward a result of 1.
				    	default:
				    	{
				    		break;
				    	}
 					}
 				}
 			}
 			catch(Exception e)
 			{
 				e.printStackTrace();
 				L.v(TAG, e.getMessage());
 				return -1;
 			}
 			finally
 			{
 				mGeneralDataBaseTemplate.close();
 			}
 			
 			return 1;
 		}//end synchronized
	}//end function
	
 	/**
	 * 只保留类型0和1中最近的persistNum条记录的视频ID，删除其余的播放记录。
	 */
	public int deletePlayRecordByPersistNum(final int persistNum)
	{
		try
		{
			// The subquery picks the video_id of the persistNum newest rows of types 0 or 1 (limit
			// 0,n means offset 0, count n), and every row of any type whose video_id is not among
			// them is deleted. With persistNum 3, only rows sharing one of those three video IDs
			// remain. With 0 the subquery is empty and every row matches.
			StringBuilder deleteSQL = new StringBuilder();
			deleteSQL.append("delete from ").append("tb_play_record");
			deleteSQL.append(" where ");
			deleteSQL.append("video_id").append(" not in ");
			deleteSQL.append("(").append("select ").append("video_id").append(" from ").append("tb_play_record");
			deleteSQL.append(" where ");
			deleteSQL.append("play_record_type").append("=").append(0).append(" or ");
			deleteSQL.append("play_record_type").append("=").append(1);
			deleteSQL.append(" order by ").append("play_record_create_time").append(" desc ");
			deleteSQL.append("limit ").append("0,").append(persistNum);
			deleteSQL.append(")");
			mGeneralDataBaseTemplate.open();
			// Returns 1 whatever number of rows was removed; -1 only comes from an exception.
			mGeneralDataBaseTemplate.delete(deleteSQL.toString());
			return 1;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			L.e(TAG, "deletePlayRecordByPersistNum", e.getMessage());
			return -1;
		}
		finally
		{
			mGeneralDataBaseTemplate.close();
		}
	}
	
	public int deletePlayRecord(PlayRecord playRecord)
	{
		try
		{
			// Deletes rows that match both the record's type and its play URL. The CID and video
			// ID are ignored, and the method returns 1 even if nothing matched.
			StringBuilder deleteSQL = new StringBuilder();
			deleteSQL.append("delete from ").append("tb_play_record");
			deleteSQL.append(" where ");
			deleteSQL.append("play_record_type").append("=").append( playRecord.getPlayRecordType());
			deleteSQL.append(" and ").append("play_record_play_url").append("=").append("'").append(escapeSql(playRecord.getPlayRecordPlayUrl())).append("'");
			deleteSQL.append(";");
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.delete(deleteSQL.toString());
			return 1;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			L.e(TAG, "deletePlayRecordByPersistNum", e.getMessage());
			return -1;
		}
		finally
		{
			mGeneralDataBaseTemplate.close();
		}
	}
	
	/**
	 * 删除指定类型的播放记录。类型为5时删除类型1和类型4的记录。
	 */
	public int deletePlayRecord(int playRecordType)
	{
		try
		{
			mGeneralDataBaseTemplate.open();
			String[] whereArgs = null;
			StringBuilder whereCaluse = new StringBuilder();
			// Holds the number of deleted rows; zero deleted rows yields -1 even though no error
			// occurred.
			int id = -1;
			switch(playRecordType)
			{
			    // RECORD_WEB_ALL expands to the two types RECORD_PLAYER_NETWORK and
			    // RECORD_WEB_SOURCE, the same pair getPlayRecordList reads for it.
			    case PlayRecord.RECORD_WEB_ALL:
			    {
			    	whereCaluse.append("play_record_type").append("=?");
			    	whereCaluse.append(" or ");
			    	whereCaluse.append("play_record_type").append("=?");
			    	whereArgs = new String[]{String.valueOf(PlayRecord.RECORD_PLAYER_NETWORK),String.valueOf(PlayRecord.RECORD_WEB_SOURCE)};
			    	id = mGeneralDataBaseTemplate.delete("tb_play_record", whereCaluse.toString(), whereArgs);
			    	break;
			    }
			    default:
			    {
			    	whereCaluse.append("play_record_type").append("=?");
			    	whereArgs = new String[]{String.valueOf(playRecordType)};
			    	id = mGeneralDataBaseTemplate.delete("tb_play_record", whereCaluse.toString(), whereArgs);
			    	break;
			    }
			}
			
			if(id <= 0)
			{
				return -1;
			}
			else
			{
			    return 1;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			L.e(TAG, "deletePlayRecordByPersistNum", e.getMessage());
		}
		finally
		{
			mGeneralDataBaseTemplate.close();
		}
		return -1;
	}
	
	public PlayRecord getPlayRecordByPlayRecordSynchronzieType()
	{
        PlayRecord playRecord = null;
		
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		// Picks the newest record by create time whose sync type is anything other than
		// PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT.
		selectSQL.append(" where ").append("play_record_synchronzie_type").append("!=").append(PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT);
		
		selectSQL.append(" order by ").append("play_record_create_time").append(" desc");
		
		selectSQL.append(" limit ").append(1);
		selectSQL.append(" offset ").append(0);
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			if(null != cursor)
			{
				// With limit 1 the loop runs at most once. The result stays null when no row
				// qualifies or when an exception is swallowed by the empty catch.
				while(cursor.moveToNext())
				{
                    playRecord = getPlayRecord(cursor);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
        
		// Fragments are attached after the cursor and template are closed; the merge does nothing
		// for a null record.
		mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		
		return playRecord;
	}
	
	/**
	 * 按指定的类型查询播放记录。
	 * 
	 * @param playRecordType 需要查询的类型。
	 * @return 播放记录列表，查询结果为空时返回null。
	 */
	public ArrayList<PlayRecord> getPlayRecordList(int playRecordType)
	{
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		selectSQL.append(" where ");
		// RECORD_WEB_ALL reads both RECORD_WEB_SOURCE and RECORD_PLAYER_NETWORK rows; any other
		// value is matched literally against play_record_type.
		switch(playRecordType)
		{
		    case PlayRecord.RECORD_WEB_ALL:
		    {
		    	selectSQL.append("play_record_type");
		    	selectSQL.append("=");
		    	selectSQL.append(PlayRecord.RECORD_WEB_SOURCE);
		    	selectSQL.append(" or ");
		    	selectSQL.append("play_record_type");
		    	selectSQL.append("=");
		    	selectSQL.append(PlayRecord.RECORD_PLAYER_NETWORK);
		    	break;
		    }
		    default:
		    {
		    	selectSQL.append("play_record_type");
		    	selectSQL.append("=");
		    	selectSQL.append(playRecordType);
		    	break;
		    }
		}
		
		ArrayList<PlayRecord> playRecordList = new ArrayList<PlayRecord>();
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			// Null is returned only when the select yields no cursor. Zero rows give an empty
			// list, and an exception midway gives the rows read so far, since the catch is empty.
			if(null == cursor)
			{
				return null;
			}
			while(cursor.moveToNext())
			{
				PlayRecord playRecord = getPlayRecord(cursor);
				playRecordList.add(playRecord);
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		
		// Each record gets its fragment list only after this adapter has closed its cursor and
		// template.
		for(PlayRecord playRecord : playRecordList)
		{
			mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		}
		
		return playRecordList;
	}
	
	public PlayRecord getPlayRecordByPlayUrl(String playUrl)
	{
        PlayRecord playRecord = null;
		
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		// Matches the URL exactly across all record types. With several matching rows, the loop
		// keeps the last one read, and no order clause fixes which row that is.
		selectSQL.append(" where ").append("play_record_play_url").append("=").append("'").append(escapeSql(playUrl)).append("'");
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			if(null != cursor)
			{
				while(cursor.moveToNext())
				{
                    playRecord = getPlayRecord(cursor);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
        
		mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		
		return playRecord;
	}
	
	/**
	 * 按视频ID查询播放记录。
	 * 
	 * @param videoID 需要查询的视频ID
	 * @return 查询到的PlayRecord，没有时返回null。
	 */
	public PlayRecord getPlayRecordByVideoID(long videoID)
	{
        PlayRecord playRecord = null;
		
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		// The numeric ID is appended directly, so no quoting is needed. As with the URL lookup,
		// the last matching row read wins.
		selectSQL.append(" where ").append("video_id").append("=").append(videoID);
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			if(null != cursor)
			{
				while(cursor.moveToNext())
				{
                    playRecord = getPlayRecord(cursor);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
        
		mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		
		return playRecord;
	}
	
	/**
	 * 按 C_ID 查询播放记录。
	 * 
	 * @param CID 需要查询的C_ID
	 * @return 查询到的PlayRecord，没有时返回null。
	 */
	public PlayRecord getPlayRecordByCID(long CID)
	{
        PlayRecord playRecord = null;
		
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		// Same lookup shape as getPlayRecordByVideoID, keyed on cid instead.
		selectSQL.append(" where ").append("cid").append("=").append(CID);
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			if(null != cursor)
			{
				while(cursor.moveToNext())
				{
                    playRecord = getPlayRecord(cursor);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
        
		mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		
		return playRecord;
	}
	
	public PlayRecord getRecentlyPlayRecordByID(long videoID,long CCID)
	{
		PlayRecord playRecord = null;
		
		StringBuilder selectSQL =  new StringBuilder("select * from ");
		selectSQL.append("tb_play_record");
		// Requires both video_id and ccid to match and keeps only the newest row by create time.
		selectSQL.append(" where ").append("video_id").append("=").append(videoID);
		selectSQL.append(" and ").append("ccid").append("=").append(CCID);
		
		selectSQL.append(" order by ").append("play_record_create_time").append(" desc");
		
		selectSQL.append(" limit ").append(1);
		selectSQL.append(" offset ").append(0);
		
		Cursor cursor = null;
		try
		{
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(selectSQL.toString());
			
			if(null != cursor)
			{
				while(cursor.moveToNext())
				{
                    playRecord = getPlayRecord(cursor);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
        
		mergeOfflineCacheFragmentListByPlayRecord(playRecord);
		
		return playRecord;
	}
	
	/**
	 * 将Cursor包装为PlayRecord
	 * 
	 * @param cursor 数据后的Cursor
     * @return PlayRecord
	 */
	private synchronized PlayRecord getPlayRecord(Cursor cursor)
	{
		// The caller must have moved the cursor onto a row. Columns are looked up by name, so
		// their order in select * does not matter, and the offline fragment list is left for
		// mergeOfflineCacheFragmentListByPlayRecord to fill in.
		PlayRecord playRecord = new PlayRecord();
		playRecord.setPlayRecordCID(cursor.getLong(cursor.getColumnIndex("cid")));
		playRecord.setPlayRecordCCID(cursor.getLong(cursor.getColumnIndex("ccid")));
		playRecord.setPlayRecordCLID(cursor.getLong(cursor.getColumnIndex("clid")));
		
		playRecord.setPlayRecordVideoID(cursor.getLong(cursor.getColumnIndex("video_id")));
		
		playRecord.setPlayRecordType(cursor.getInt(cursor.getColumnIndex("play_record_type")));
		playRecord.setPlayRecordContentType(cursor.getInt(cursor.getColumnIndex("play_record_content_type")));
		playRecord.setPlayRecordName(cursor.getString(cursor.getColumnIndex("play_record_name")));
		playRecord.setPlayRecordDetailUrl(cursor.getString(cursor.getColumnIndex("play_record_detail_url")));
		playRecord.setPlayRecordFavouriteUrl(cursor.getString(cursor.getColumnIndex("play_record_favourite_url")));
		playRecord.setPlayRecordRemoveUrl(cursor.getString(cursor.getColumnIndex("play_record_remove_url")));
		playRecord.setPlayRecordShareUrl(cursor.getString(cursor.getColumnIndex("play_record_share_url")));
		playRecord.setPlayRecordSynchronzieType(cursor.getInt(cursor.getColumnIndex("play_record_synchronzie_type")));
		playRecord.setPlayRecordDescription(cursor.getString(cursor.getColumnIndex("play_record_description")));
		playRecord.setPlayRecordImageUrl(cursor.getString(cursor.getColumnIndex("play_record_image_url")));
		// Only a stored 1 becomes true; 0 or any other value reads as false.
		playRecord.setPlayRecordIsVIP((cursor.getInt(cursor.getColumnIndex("play_record_is_vip"))==1)?true:false);
		playRecord.setPlayRecordPlayUrl(cursor.getString(cursor.getColumnIndex("play_record_play_url")));
		playRecord.setPlayRecordEpisodeUpdateInfo(cursor.getString(cursor.getColumnIndex("play_record_episode_info")));
		
		playRecord.setPlayRecordAlreadyPlayTime(cursor.getLong(cursor.getColumnIndex("play_record_already_play_time")));
		playRecord.setPlayRecordTotalTime(cursor.getLong(cursor.getColumnIndex("play_record_total_time")));
		playRecord.setPlayRecordCreateTime(cursor.getLong(cursor.getColumnIndex("play_record_create_time")));
		
		playRecord.setPlayRecordExternalUrl(cursor.getString(cursor.getColumnIndex("play_record_external_url")));
		playRecord.setPlayRecordIsShowPlayButton((cursor.getInt(cursor.getColumnIndex("play_record_is_show_play_button"))==1)?true:false);
		
		return playRecord;
	}
	
	private void mergeOfflineCacheFragmentListByPlayRecord(PlayRecord playRecord)
	{
		// A null record is ignored. Otherwise fragments are fetched by the record's CID, and a
		// null list from the other adapter leaves the record's current list unchanged.
		if(null != playRecord)
		{
			List<OfflineCacheFragment> offlineCacheFragmentList = OfflineCacheFragmentDataBaseAdapter.getInstance().getOfflineCacheFragmentListByCID(playRecord.getPlayRecordCID());
			if(null != offlineCacheFragmentList)
	        {
				playRecord.setOfflineCacheFragmentList(offlineCacheFragmentList);
	        }
		}
	}
}
