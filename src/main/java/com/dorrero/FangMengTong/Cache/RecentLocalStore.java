/*
 * Caches recent items, their details and their channels in three local SQLite tables through the
 * helpers of BaseLocalStore, and hands out one shared instance. A recent row and its detail row
 * share the same id, so removing a recent also removes its detail. deleteAndInsertRecent is where
 * incoming items are merged: it reads the cached row with loadForRecent, then either keeps that
 * row or replaces it through deleteRecent and insertRecent. Queries by city or channel also match
 * rows whose city_code or channel_id equals BizConstant.pub_recent, so those rows appear in every
 * city's lists and channels.
 */
package com.dorrero.FangMengTong.Cache;

import android.database.Cursor;

import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Domain.RecentChannel;
import com.dorrero.FangMengTong.Domain.RecentDetail;
import com.dorrero.FangMengTong.Util.BizConstant;

import java.util.List;

public class RecentLocalStore extends BaseLocalStore {
    /**
     * Private constructor with an eagerly built instance, so getInstance always returns the same
     * object.
     */
    private RecentLocalStore() {}
    private static RecentLocalStore instance = new RecentLocalStore();

    public static RecentLocalStore getInstance() {
        return instance;
    }

    public static final String deleteRecentSql = "delete from t_recent where id = ?";
    public static final String deleteRecentDetailSql = "delete from t_recent_detail where id = ?";
    /**
     * Deletes by the recent's id in both tables; when no detail row exists, the second delete
     * simply removes nothing.
     */
    public void deleteRecent(Recent recent) {
        execSql(deleteRecentSql,new Object[]{recent.getId()});
        execSql(deleteRecentDetailSql,new Object[]{recent.getId()});
    }

    public static final String deleteAllRecentSql = "delete from t_recent";
    public static final String deleteAllRecentDetailSql = "delete from t_recent_detail";
    public void deleteAllRecents() {
        execSql(deleteAllRecentSql);
        execSql(deleteAllRecentDetailSql);
    }

    /**
     * Merges a freshly received recent. With no cached row, it is inserted. With a cached row
     * whose publish time differs, the row is replaced and the new object's read flag is kept as it
     * is. With the same publish time, the cached row is kept when both its city code and channel
     * id are non-empty; otherwise it is replaced, but the old read flag is carried over so an item
     * already read does not turn unread. Each replacement goes through deleteRecent, so the cached
     * detail for that id is dropped as well.
     */
    public void deleteAndInsertRecent(Recent recent) {
        Recent old = this.loadForRecent(recent.getId());
        if(old != null){
            if(!old.getPublishTime().equals(recent.getPublishTime())){
                this.deleteRecent(old);
                this.insertRecent(recent);
            }else{
                if((old.getCityCode() != null && old.getCityCode().length()!=0)
                        && (old.getChannelId() != null && old.getChannelId().length()!=0)){
                    // city and channel already set: keep the cached row
                }else{
                    // Copied before the delete, because old is the only source of the read flag
                    // once its row is gone.
                    recent.setHasReaded(old.getHasReaded());
                    this.deleteRecent(old);
                    this.insertRecent(recent);
                }
            }
        }else{
            this.insertRecent(recent);
        }
    }

    /**
     * The has_readed = 0 condition makes repeated calls no-ops once the row is marked.
     */
    public static final String updateReadedSql = "update t_recent set has_readed = 1 where id= ? and has_readed =0";
    public void updateRecentReaded(Recent recent){
        execSql(updateReadedSql, new Object[]{recent.getId()});
    }

    public static final String getUnReadCountSql = "select count(*) from t_recent where has_readed=0 and channel_id is not null";
    /**
     * Counts unread recents that have a channel id, so rows stored with a null channel_id are
     * never counted. A count query returns one row even on an empty table, so the 0 fallback is
     * reached only if the cursor has no row. The cursor is closed on every path.
     */
    public int countUnRead(){
        Cursor cursor = getDbHelper().getReadableDatabase().rawQuery(getUnReadCountSql,null);
        try {
            if(cursor.moveToNext()){
                CursorHelper cursorHelper = new CursorHelper(cursor);
                return cursorHelper.getInt(1);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * The placeholders follow the column list in order, and the argument array below must keep the
     * same twelve positions.
     */
    public static final String insertRecentSql = "insert into t_recent (id,type,title,estate_id,estate_name,publish_time,has_readed,city_code,top,channel_id,logo_path,description) values (?,?,?,?,?,?,?,?,?,?,?,?)";
    public void insertRecent(Recent recent) {
        execSql(insertRecentSql, new Object[]{
                recent.getId(),
                recent.getType(),
                recent.getTitle(),
                recent.getEstateId(),
                recent.getEstateName(),
                recent.getPublishTime(),
                recent.getHasReaded(),
                recent.getCityCode(),
                recent.getTop(),
                recent.getChannelId(),
                recent.getLogoPath(),
                recent.getDescription()}
        );
    }

    public static final String pageQueryRecentSql = "select id,type,title,estate_id,estate_name,publish_time,has_readed,city_code,top,channel_id,logo_path,description from t_recent where (city_code = ? or city_code = ? ) and (channel_id = ? or channel_id = ?) order by publish_time desc limit ?,?";
    /**
     * pageIndex is zero-based: the offset is pageIndex * LIST_PAGE_SIZE and the count is
     * LIST_PAGE_SIZE. With a page size of 10, pageIndex 2 returns rows 20 to 29 of the list sorted
     * by publish_time, newest first. An offset past the end gives an empty list. The city and the
     * channel each also match BizConstant.pub_recent.
     */
    public List<Recent> queryRecent(String city, String channelId, int pageIndex) {
        return this.querySql(pageQueryRecentSql,new String[]{city,BizConstant.pub_recent,channelId,BizConstant.pub_recent,String.valueOf(pageIndex * LIST_PAGE_SIZE),String.valueOf(LIST_PAGE_SIZE)},
                new DomainConverter<Recent>() {
                    @Override
                    public Recent convertAsDomain(CursorHelper cursorHelper) {
                        Recent obj = new Recent();
                        obj.setId(cursorHelper.getString("id"));
                        obj.setType(cursorHelper.getString("type"));
                        obj.setTitle(cursorHelper.getString("title"));
                        obj.setEstateId(cursorHelper.getString("estate_id"));
                        obj.setEstateName(cursorHelper.getString("estate_name"));
                        obj.setPublishTime(cursorHelper.getString("publish_time"));
                        obj.setHasReaded(cursorHelper.getInt("has_readed"));
                        obj.setCityCode(cursorHelper.getString("city_code"));
                        obj.setTop(cursorHelper.getString("top"));
                        obj.setChannelId(cursorHelper.getString("channel_id"));
                        obj.setLogoPath(cursorHelper.getString("logo_path"));
                        obj.setDescription(cursorHelper.getString("description"));
                        return obj;
                    }
                });
    }

    public static final String getRecentSql = "select id,type,title,estate_id,estate_name,publish_time,has_readed,city_code,top,channel_id,logo_path,description from t_recent where id = ?";
    /**
     * Returns the first row for the id, or null when none exists; deleteAndInsertRecent relies on
     * that null to choose a plain insert.
     */
    public Recent loadForRecent(String recentId) {
        List<Recent> ret = this.querySql(getRecentSql,new String[]{recentId},
                new DomainConverter<Recent>() {
                    @Override
                    public Recent convertAsDomain(CursorHelper cursorHelper) {
                        Recent obj = new Recent();
                        obj.setId(cursorHelper.getString("id"));
                        obj.setType(cursorHelper.getString("type"));
                        obj.setTitle(cursorHelper.getString("title"));
                        obj.setEstateId(cursorHelper.getString("estate_id"));
                        obj.setEstateName(cursorHelper.getString("estate_name"));
                        obj.setPublishTime(cursorHelper.getString("publish_time"));
                        obj.setHasReaded(cursorHelper.getInt("has_readed"));
                        obj.setCityCode(cursorHelper.getString("city_code"));
                        obj.setTop(cursorHelper.getString("top"));
                        obj.setChannelId(cursorHelper.getString("channel_id"));
                        obj.setLogoPath(cursorHelper.getString("logo_path"));
                        obj.setDescription(cursorHelper.getString("description"));
                        return obj;
                    }
                });
        return ret.size() >  0 ? ret.get(0) : null;
    }

    public static final String getRecentDetailSql = "select id,estate_price,content from t_recent_detail where id = ?";
    /**
     * Same single-row pattern as loadForRecent: null when no detail has been stored for the id.
     */
    public RecentDetail loadDetailForRecent(String recentId) {
        List<RecentDetail> ret = this.querySql(getRecentDetailSql,new String[]{recentId},
                new DomainConverter<RecentDetail>() {
                    @Override
                    public RecentDetail convertAsDomain(CursorHelper cursorHelper) {
                        RecentDetail obj = new RecentDetail();
                        obj.setId(cursorHelper.getString("id"));
                        obj.setEstatePrice(cursorHelper.getString("estate_price"));
                        obj.setContent(cursorHelper.getString("content"));
                        return obj;
                    }
                });
        return ret.size() >  0 ? ret.get(0) : null;
    }

    public static final String insertRecentDetailSql = "insert into t_recent_detail (id,estate_price,content) values (?,?,?)";
    /**
     * Stored under the recent's id, which is how deleteRecent finds it again.
     */
    public void insertRecentDetail(RecentDetail recentDetail) {
        execSql(insertRecentDetailSql, new String[]{
                recentDetail.getId(),
                recentDetail.getEstatePrice(),
                recentDetail.getContent()
        });
    }

    public final static String getMinMaxSql = "select min(publish_time) min_time, max(publish_time) max_time from t_recent where (city_code = ? or city_code = ?) and (channel_id = ? or channel_id = ?) and top ='0'";
    /**
     * Min and max publish time over the rows of one city and channel whose top column is '0', with
     * pub_recent rows included in both filters. An aggregate without GROUP BY yields one row even
     * when nothing matches, so the empty case normally comes back as a MaxMinTime with null times
     * rather than as null.
     */
    public MaxMinTime queryMaxMinTime(String city,String channelId){
        List<MaxMinTime> ret = this.querySql(getMinMaxSql,new String[]{city,BizConstant.pub_recent,channelId,BizConstant.pub_recent},
                new DomainConverter<MaxMinTime>() {
                    @Override
                    public MaxMinTime convertAsDomain(CursorHelper cursorHelper) {
                        MaxMinTime obj = new MaxMinTime();
                        obj.setMinTime(cursorHelper.getString("min_time"));
                        obj.setMaxTime(cursorHelper.getString("max_time"));
                        return obj;
                    }
                });
        if(ret != null && ret.size() > 0){
            return ret.get(0);
        }
        return null;
    }

    public final static String getAllMinMaxSql = "select min(publish_time) min_time, max(publish_time) max_time from t_recent where (city_code = ? or city_code = ?)";
    /**
     * Same bounds as queryMaxMinTime, but across every channel and without the top filter.
     */
    public MaxMinTime queryAllMaxMinTime(String city){
        List<MaxMinTime> ret = this.querySql(getAllMinMaxSql,new String[]{city,BizConstant.pub_recent},
                new DomainConverter<MaxMinTime>() {
                    @Override
                    public MaxMinTime convertAsDomain(CursorHelper cursorHelper) {
                        MaxMinTime obj = new MaxMinTime();
                        obj.setMinTime(cursorHelper.getString("min_time"));
                        obj.setMaxTime(cursorHelper.getString("max_time"));
                        return obj;
                    }
                });
        if(ret != null && ret.size() > 0){
            return ret.get(0);
        }
        return null;
    }

    public static final String queryChannelSql = "select channel_id,title,city_code,order_num from t_recent_channel where (city_code = ? or city_code = ?) order by order_num asc ";
    /**
     * Channels for the city plus those stored under BizConstant.pub_recent, in ascending
     * order_num.
     */
    public List<RecentChannel> queryRecentChannel(String city){
        List<RecentChannel> ret = this.querySql(queryChannelSql,new String[]{city,BizConstant.pub_recent},
                new DomainConverter<RecentChannel>() {
                    @Override
                    public RecentChannel convertAsDomain(CursorHelper cursorHelper) {
                        RecentChannel obj = new RecentChannel();
                        obj.setChannelId(cursorHelper.getString("channel_id"));
                        obj.setTitle(cursorHelper.getString("title"));
                        obj.setCityCode(cursorHelper.getString("city_code"));
                        obj.setOrderNum(cursorHelper.getString("order_num"));
                        return obj;
                    }
                });

        return ret;
    }

    public static final String deleteChannelSql = "delete from t_recent_channel where channel_id = ?";
    /**
     * Only channel_id is matched, so the channel is removed for every city it is stored under.
     */
    public void deleteRecentChannel(String channelId){
        execSql(deleteChannelSql, new Object[]{channelId});
    }

    public static final String deleteChannelByCitySql = "delete from t_recent_channel where (city_code = ? or city_code = ?)";
    /**
     * The city filter also matches BizConstant.pub_recent, so this clears the shared channels too,
     * not only those of the given city.
     */
    public void deleteRecentChannelByCity(String city){
        execSql(deleteChannelByCitySql,new Object[]{city,BizConstant.pub_recent});
    }

    public final static String insertChannelSql = "insert into t_recent_channel (channel_id,title,city_code,order_num) values (?,?,?,?)";
    public void insertRecentChannel(RecentChannel channel){
        execSql(insertChannelSql,new Object[]{channel.getChannelId(),channel.getTitle(),channel.getCityCode(),channel.getOrderNum()});
    }
}
