/*
 * Keeps three static in-memory lists of day sections, place sections and albums, and mirrors them
 * into greenDAO tables of photos, time sections, location sections and albums. The read methods
 * fill the lists from the tables on the caller's thread, converting entities to beans. The other
 * public methods convert beans back and queue a task that finds the matching row by day, by
 * province and location, or by id, then inserts, updates or deletes it. Photos are tied to a
 * section or album by a foreign key on the photo row. Because tasks run in call order, a section
 * saved before a key update is already in its table when that update looks it up.
 */
package com.sohu.sonmi.persistence.utils;

import android.content.Context;

import com.sohu.sonmi.UILApplication;
import com.sohu.sonmi.persistence.gen.Photo;
import com.sohu.sonmi.persistence.gen.PhotoAlbum;
import com.sohu.sonmi.persistence.gen.PhotoAlbumDao;
import com.sohu.sonmi.persistence.gen.PhotoLocationSection;
import com.sohu.sonmi.persistence.gen.PhotoLocationSectionDao;
import com.sohu.sonmi.persistence.gen.PhotoTimeSection;
import com.sohu.sonmi.persistence.gen.PhotoTimeSectionDao;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.photolocation.PhotoLocationBean;
import com.sohu.sonmi.photolocation.PhotoLocationFragment;
import com.sohu.sonmi.phototime.PhotoTimeSectionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Static holder for the in-memory section lists and the greenDAO writes behind them. The writes
 * run off the caller's thread, one at a time, in the order they were called.
 */
public class PersistenceData {

    /**
     * One worker runs every queued write. As a daemon thread it does not hold the JVM open, so
     * tasks still queued at exit may not run.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Read once when the class loads, as is the DAO below. Every method here shares both.
     */
    private static Context context = UILApplication.getContext();
    private static PersistenceDao dao = PersistenceDao.getInstance(context);

    /**
     * Plain ArrayLists with no locking. Only methods running on the caller's thread touch them:
     * the read methods append to them and the update methods prune them. The writer tasks never
     * do.
     */
    public static ArrayList<PhotoTimeSectionBean> timeSections = new ArrayList<PhotoTimeSectionBean>();
    public static ArrayList<PhotoLocationBean> locationSections = new ArrayList<PhotoLocationBean>();
    public static ArrayList<PhotoAlbumBean> albumSections = new ArrayList<PhotoAlbumBean>();

    /**
     * 带减号前缀的降序比较器
     */
    private static Comparator<Photo> comparatorId = new Comparator<Photo>() {
        @Override
        public int compare(Photo lhs, Photo rhs) {
            // Negating the result reverses natural order. For ids 3 and 9, compareTo gives a
            // negative number and the comparator a positive one, so 9 sorts before 3.
            return -lhs.getId().compareTo(rhs.getId());
        }
    };
    /**
     * The same reversal on the day value, so readPhotoTimeSection lists the largest day first.
     */
    private static Comparator<PhotoTimeSection> comparatorDay = new Comparator<PhotoTimeSection>() {
        @Override
        public int compare(PhotoTimeSection lhs, PhotoTimeSection rhs) {
            return -lhs.getDay().compareTo(rhs.getDay());
        }
    };
    /**
     * Orders the photos inside each day section by originated_at, largest first.
     */
    private static Comparator<Photo> comparatorOriginated_at = new Comparator<Photo>() {
        @Override
        public int compare(Photo lhs, Photo rhs) {
            return -lhs.getOriginated_at().compareTo(rhs.getOriginated_at());
        }
    };

    /**
     * 删除数据库
     */
    public static void clearDatabase() {
        // Empties all four tables directly on the caller's thread rather than through the writer
        // queue, so writes queued earlier can still land afterwards. The static lists are not
        // cleared here.
        PersistenceDao.getDaoSession(context).getPhotoDao().deleteAll();
        PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao().deleteAll();
        PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao().deleteAll();
        PersistenceDao.getDaoSession(context).getPhotoAlbumDao().deleteAll();
    }

    /**
     * 处理批量删除传递的参数
     */
    public static void updatePhotoTimeSections(ArrayList<PhotoItemBean> deletes) {
        // An index loop, because sections are removed while the list is walked; a for-each would
        // throw ConcurrentModificationException.
        for (int i=0; i<timeSections.size(); i++){
            PhotoTimeSectionBean item = timeSections.get(i);
            item.getPhotos().removeAll(deletes);
            if (item.getCount() == 0){
                timeSections.remove(item);
                // Steps back so the section that moved into slot i gets checked. With [A, B, C]
                // and A emptied at i = 0, the list becomes [B, C], i goes to -1, and the loop's
                // i++ brings it back to 0 for B.
                i--;
                // Queues removal of the day's row; photo rows are not touched here. Time section
                // rows hold only the day, so sections that keep photos need no re-save.
                deletePhotoTimeSection(item);
            }
        }
    }

    public static void updatePhotoLocations(ArrayList<PhotoItemBean> deletes) {
        for (int i=0; i<locationSections.size(); i++){
            PhotoLocationBean item = locationSections.get(i);
            item.getPhotos().removeAll(deletes);
            // A place that still holds photos keeps its row. Its time range is recomputed from the
            // remaining photos through the PhotoLocationFragment helpers, and its cover becomes
            // the URL of the photo that PhotoLocationFragment.comparator ranks highest.
            if (item.getNumber() != 0){
                item.setStrat_time(PhotoLocationFragment.updateStartTime(item.getPhotos()));
                item.setEnd_time(PhotoLocationFragment.updateEndTime(item.getPhotos()));
                item.setCover_url(Collections.max(item.getPhotos(), PhotoLocationFragment.comparator).getPhoto_url());
                // Queues an update of the stored row, matched by province and location, with the
                // new range and cover.
                addPhotoLocation(item);
            }else {
                // The same removal and step-back as in updatePhotoTimeSections, followed by a
                // queued row delete.
                locationSections.remove(item);
                i--;
                deletePhotoLocation(item);
            }
        }
    }

    /**
     * 对象转换
     */
    private static Photo photoItemBean2Photo(PhotoItemBean item){
        // Copies every column the bean carries. The section and album foreign keys are left unset
        // and are filled by the updatePhoto...Key methods.
        Photo photo = new Photo();

        photo.setId(item.getId());
        photo.setMulti_frames(item.isMulti_frames());
        photo.setTaken_at(item.getTaken_at());
        photo.setUpload_at(item.getUpload_at());
        photo.setUpload_at_desc(item.getUpload_at_desc());
        photo.setOriginated_at(item.getOriginated_at());
        photo.setWidth(item.getWidth());
        photo.setHeight(item.getHeight());
        photo.setPhoto_url(item.getPhoto_url());
        photo.setLatitude(item.getLatitude());
        photo.setLongitude(item.getLongitude());

        return photo;
    }

    /**
     * Mirror of photoItemBean2Photo. The foreign keys stay on the entity and are not carried into
     * the bean.
     */
    private static PhotoItemBean photo2PhotoItemBean(Photo item){
        PhotoItemBean photo = new PhotoItemBean();

        photo.setId(item.getId());
        photo.setMulti_frames(item.getMulti_frames());
        photo.setTaken_at(item.getTaken_at());
        photo.setUpload_at(item.getUpload_at());
        photo.setUpload_at_desc(item.getUpload_at_desc());
        photo.setOriginated_at(item.getOriginated_at());
        photo.setWidth(item.getWidth());
        photo.setHeight(item.getHeight());
        photo.setPhoto_url(item.getPhoto_url());
        photo.setLatitude(item.getLatitude());
        photo.setLongitude(item.getLongitude());

        return photo;
    }

    /**
     * Keeps the input order, so callers sort the entities before converting.
     */
    private static ArrayList<PhotoItemBean>  photo2PhotoItemBean(List<Photo> list){
        ArrayList<PhotoItemBean> photos = new ArrayList<>();
        for (Photo item : list){
            photos.add(photo2PhotoItemBean(item));
        }
        return photos;
    }

    /**
     * Carries only the day and leaves the id unset. When the day already has a row,
     * addPhotoTimeSection copies in the stored id.
     */
    private static PhotoTimeSection photoTimeSectionBean2PhotoTimeSection(PhotoTimeSectionBean item){
        PhotoTimeSection timeSection = new PhotoTimeSection();

        timeSection.setDay(item.getDay());

        return timeSection;
    }

    /**
     * As with time sections, no id is set here. addPhotoLocation supplies the stored id when
     * province and location already match a row.
     */
    private static PhotoLocationSection photoLocationBean2PhotoLocationSection(PhotoLocationBean item){
        PhotoLocationSection locationSection = new PhotoLocationSection();

        locationSection.setLocation(item.getLocation());
        locationSection.setProvince(item.getProvince());
        locationSection.setStart_time(item.getStrat_time());
        locationSection.setEnd_time(item.getEnd_time());
        locationSection.setCover_url(item.getCover_url());

        return locationSection;
    }

    private static PhotoAlbum photoAlbumBean2PhotoAlbum(PhotoAlbumBean item){
        PhotoAlbum photoAlbum = new PhotoAlbum();

        // Unlike the section rows, album rows take the bean's id directly instead of one looked up
        // by query.
        photoAlbum.setId(item.getId());
        photoAlbum.setUser_id(item.getUser_id());
        photoAlbum.setCreated_at(item.getCreated_at());
        photoAlbum.setUpdate_at(item.getUpdate_at());
        photoAlbum.setUpdate_at_desc(item.getUpdate_at_desc());
        photoAlbum.setIs_public(item.isIs_public());
        photoAlbum.setFolder_name(item.getFolder_name());
        photoAlbum.setFolder_desc(item.getFolder_desc());
        photoAlbum.setPhoto_num(item.getPhoto_num());
        photoAlbum.setCover_url(item.getCover_url());
        photoAlbum.setCover(item.getCover());
        photoAlbum.setView_count(item.getView_count());

        return photoAlbum;
    }

    /**
     * 增删改数据库
     */
    static public void addPhotoItem(final PhotoItemBean item){
        // The Thread objects are never started. The executor only calls their run method on its
        // worker, so they serve as plain Runnables and every task runs on the single writer
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Update-or-insert by id. An existing row refreshes only the columns set below and
                // keeps its stored upload_at_desc, latitude, longitude and all three foreign keys.
                // A new row gets every column from the bean but no keys.
                Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(item.getId());
                if (photo != null) {
                    photo.setMulti_frames(item.isMulti_frames());
                    photo.setTaken_at(item.getTaken_at());
                    photo.setUpload_at(item.getUpload_at());
                    photo.setOriginated_at(item.getOriginated_at());
                    photo.setWidth(item.getWidth());
                    photo.setHeight(item.getHeight());
                    photo.setPhoto_url(item.getPhoto_url());
                } else {
                    photo = photoItemBean2Photo(item);
                }
                dao.saveItem(photo);
            }
        });
        writer.execute(thread);
    }

    /**
     * All items go in one queued task, with one load and save per item. Nothing here wraps them in
     * a single transaction.
     */
    public static void addPhotoList(final ArrayList<PhotoItemBean> list){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (PhotoItemBean item : list){
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(item.getId());
                    if (photo != null) {
                        photo.setMulti_frames(item.isMulti_frames());
                        photo.setTaken_at(item.getTaken_at());
                        photo.setUpload_at(item.getUpload_at());
                        photo.setOriginated_at(item.getOriginated_at());
                        photo.setWidth(item.getWidth());
                        photo.setHeight(item.getHeight());
                        photo.setPhoto_url(item.getPhoto_url());
                    } else {
                        photo = photoItemBean2Photo(item);
                    }
                    dao.saveItem(photo);
                }
            }
        });
        writer.execute(thread);
    }

    public static void  deletePhotoItem(final PhotoItemBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes by photo id. Sections and albums that pointed to the photo are left as
                // they are.
                dao.deleteItem(item.getId(), Photo.class);
            }
        });
        writer.execute(thread);
    }

    public static void deletePhotoList(final ArrayList<PhotoItemBean> list){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Collects the ids so the whole batch reaches the DAO in one call.
                ArrayList<Long> ids = new ArrayList<>();
                for (PhotoItemBean item : list){
                    ids.add(item.getId());
                }
                dao.deleteItemList(ids, Photo.class);
            }
        });
        writer.execute(thread);
    }


    /**
     * PhotoTimeSection操作
     */
    public static void addPhotoTimeSection(final PhotoTimeSectionBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are matched by day. If several share a day, only the first one returned is
                // updated.
                List<PhotoTimeSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao()
                                .queryBuilder()
                                .where(PhotoTimeSectionDao.Properties.Day.eq(item.getDay()))
                                .list();
                if (list == null || list.size() == 0) {
                    // No row exists for this day yet, so a new one is inserted.
                    dao.saveItem(photoTimeSectionBean2PhotoTimeSection(item));
                } else {
                    PhotoTimeSection section = photoTimeSectionBean2PhotoTimeSection(item);
                    // Reusing the stored id makes update() rewrite that row instead of adding a
                    // second row for the same day.
                    section.setId(list.get(0).getId());
                    PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao().update(section);
                }
            }
        });
        writer.execute(thread);
    }

    public static void deletePhotoTimeSection(final PhotoTimeSectionBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoTimeSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao()
                                .queryBuilder()
                                .where(PhotoTimeSectionDao.Properties.Day.eq(item.getDay()))
                                .list();
                // A day with no row is ignored, so a second delete for the same day does nothing.
                if (list.size() > 0) {
                    dao.deleteItem(list.get(0).getId(), PhotoTimeSection.class);
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * 读取PhotoTimeSection数据
     */
    public static boolean readPhotoTimeSection(){
        // Runs on the caller's thread. It returns false when the table is empty, leaving
        // timeSections untouched.
        ArrayList<PhotoTimeSection> list =  (ArrayList<PhotoTimeSection>) PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao().loadAll();
        if (list == null || list.isEmpty()){
            return false;
        }else {
            // Sorts the sections here, and each day's photos below, in place before conversion.
            Collections.sort(list, comparatorDay);
            for (PhotoTimeSection item : list){
                // This is greenDAO's to-many getter, so sorting it reorders the list held by the
                // entity.
                List<Photo> photos= item.getPhototimesectionToPhotos();
                Collections.sort(photos, comparatorOriginated_at);
                // Appends rather than replaces, so reading twice without clearing timeSections
                // lists each day twice.
                timeSections.add(new PhotoTimeSectionBean(item.getDay(), photo2PhotoItemBean(photos)));
            }
            return true;
        }
    }

    /**
     * 移动photo，即更新photo的外键
     */
    public static void updatePhotoTimeSectionKey(final PhotoItemBean photoBean,
                                              final PhotoTimeSectionBean sectionBean){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is written when no row exists for the day yet.
                List<PhotoTimeSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoTimeSectionDao()
                                .queryBuilder()
                                .where(PhotoTimeSectionDao.Properties.Day.eq(sectionBean.getDay()))
                                .list();
                if (list.size() > 0){
                    // A stored row keeps all its columns apart from the time section key. A photo
                    // missing from the table is inserted from the bean.
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                    if (photo == null) {
                        photo = photoItemBean2Photo(photoBean);
                    }
                    // Points the photo at the first row for that day. Calling addPhotoTimeSection
                    // for the day before this method ensures the row exists by the time this task
                    // runs.
                    photo.setPhototimesection_id(list.get(0).getId());
                    dao.saveItem(photo);
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * PhotoLocationSection操作
     */
    public static void addPhotoLocation(final PhotoLocationBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both conditions must hold. A place is identified by the pair, so the same
                // location name under two provinces gives two rows.
                List<PhotoLocationSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao()
                                .queryBuilder()
                                .where(PhotoLocationSectionDao.Properties.Province.eq(item.getProvince()),
                                        PhotoLocationSectionDao.Properties.Location.eq(item.getLocation()))
                                .list();
                if (list == null || list.size() == 0) {
                    // A new place is inserted with the bean's range and cover.
                    dao.saveItem(photoLocationBean2PhotoLocationSection(item));
                } else {
                    PhotoLocationSection section = photoLocationBean2PhotoLocationSection(item);
                    section.setId(list.get(0).getId());
                    // Rewrites every column of the matched row from the bean, keeping the stored
                    // id.
                    PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao().update(section);
                }
            }
        });
        writer.execute(thread);
    }

    public static void deletePhotoLocation(final PhotoLocationBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoLocationSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao()
                                .queryBuilder()
                                .where(PhotoLocationSectionDao.Properties.Province.eq(item.getProvince()),
                                        PhotoLocationSectionDao.Properties.Location.eq(item.getLocation()))
                                .list();
                // The same first-match rule as time sections. With no matching row, nothing is
                // deleted.
                if (list.size() > 0) {
                    dao.deleteItem(list.get(0).getId(), PhotoLocationSection.class);
                }
            }
        });
        writer.execute(thread);
    }
    /**
     * 读取PhotoLocationSection数据
     */
    public static boolean readPhotoLocationSection(){
        // Unlike time sections, nothing is sorted: rows and their photos keep the order the DAO
        // returns. An empty table returns false.
        ArrayList<PhotoLocationSection> list =  (ArrayList<PhotoLocationSection>)
                PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao().loadAll();
        if (list == null || list.isEmpty()){
            return false;
        }else {
            for (PhotoLocationSection item : list){
                // Appends, so repeated reads add duplicates unless locationSections is cleared
                // first.
                locationSections.add(new PhotoLocationBean(item.getLocation(), item.getProvince(), item.getStart_time(), item.getEnd_time()
                        , item.getCover_url(), photo2PhotoItemBean(item.getPhotolocationsectionToPhotos())));
            }
            return true;
        }
    }

    /**
     * 移动photo，即更新photo的外键
     */
    public static void updatePhotoLocationSectionKey(final PhotoItemBean photoBean,
                                              final PhotoLocationBean locationBean){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoLocationSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao()
                                .queryBuilder()
                                .where(PhotoLocationSectionDao.Properties.Province.eq(locationBean.getProvince()),
                                        PhotoLocationSectionDao.Properties.Location.eq(locationBean.getLocation()))
                                .list();
                if (list.size() > 0){
                    // For a stored photo only the coordinates are refreshed before the key is set,
                    // so moving a photo to a place also saves its new latitude and longitude.
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                    if (photo != null) {
                        photo.setLatitude(photoBean.getLatitude());
                        photo.setLongitude(photoBean.getLongitude());
                    } else {
                        photo = photoItemBean2Photo(photoBean);
                    }
                    // The first matching place row wins. With no row for the place, nothing is
                    // written, as in the time section variant.
                    photo.setPhotolocationsection_id(list.get(0).getId());
                    dao.saveItem(photo);
                }
            }
        });
        writer.execute(thread);
    }

    public static void updatePhotoLocationSectionKey(final ArrayList<PhotoItemBean> photoBeanList,
                                              final PhotoLocationBean locationBean){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoLocationSection> list =
                        PersistenceDao.getDaoSession(context).getPhotoLocationSectionDao()
                                .queryBuilder()
                                .where(PhotoLocationSectionDao.Properties.Province.eq(locationBean.getProvince()),
                                        PhotoLocationSectionDao.Properties.Location.eq(locationBean.getLocation()))
                                .list();
                // One lookup for the place serves every photo in the batch.
                if (list.size() > 0){
                    for (PhotoItemBean photoBean : photoBeanList){
                        Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                        if (photo != null) {
                            photo.setLatitude(photoBean.getLatitude());
                            photo.setLongitude(photoBean.getLongitude());
                        } else {
                            photo = photoItemBean2Photo(photoBean);
                        }
                        photo.setPhotolocationsection_id(list.get(0).getId());
                        dao.saveItem(photo);
                    }
                }
            }
        });
        writer.execute(thread);
    }


    /**
     * PhotoAlbum操作
     */
    public static void addPhotoAlbum(final PhotoAlbumBean item){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // There is no lookup by id first; the entity goes straight to saveItem carrying
                // the bean's id.
                dao.saveItem(photoAlbumBean2PhotoAlbum(item));
            }
        });
        writer.execute(thread);
    }

    public static void addPhotoAlbumList(final ArrayList<PhotoAlbumBean> list){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts and saves each album in turn inside one task.
                for (PhotoAlbumBean item : list){
                    dao.saveItem(photoAlbumBean2PhotoAlbum(item));
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * Removing an album also removes its photos from the day and place lists and from the photo
     * table. The album row must exist locally, because its photos are read from the loaded entity
     * on the caller's thread.
     */
    public static void deletePhotoAlbum(final PhotoAlbumBean item){
        //删除照片时修改相对应的时间线和地点线
        final List<Photo> photos = PersistenceDao.getDaoSession(context).getPhotoAlbumDao().load(item.getId()).getPhotoalbumToPhotos();
        // Beans are built before the rows are deleted, because the in-memory sections are
        // pruned from them. The order is sections first, then the photo rows, then the
        // album row. The static lists are changed on the caller's thread, before it posts its
        // update events; only the rows are deleted on a background thread.
        ArrayList<PhotoItemBean> photoItems = photo2PhotoItemBean(photos);
        // These calls may queue section deletes or updates. They are queued before the photo
        // delete below, so those section writes run first.
        updatePhotoTimeSections(photoItems);
        updatePhotoLocations(photoItems);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // deleteInTx removes the album's photo rows in one transaction before the album
                // row is deleted.
                PersistenceDao.getDaoSession(context).getPhotoDao().deleteInTx(photos);
                dao.deleteItem(item.getId(), PhotoAlbum.class);
            }
        });
        writer.execute(thread);
    }

    /**
     * Sets the photo's album key. A stored photo refreshes only upload_at_desc; a missing one is
     * inserted from the bean. The album itself is not looked up, so the key is set even when no
     * album row has that id.
     */
    public static void updatePhotoAlbumKey(final PhotoItemBean photoBean,
                                              final PhotoAlbumBean albumBean){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                if (photo != null) {
                    photo.setUpload_at_desc(photoBean.getUpload_at_desc());
                } else {
                    photo = photoItemBean2Photo(photoBean);
                }
                photo.setPhotoalbum_id(albumBean.getId());
                dao.saveItem(photo);
            }
        });
        writer.execute(thread);
    }

    /**
     * Batch form of the method above, run as one task.
     */
    public static void updatePhotoAlbumKey(final ArrayList<PhotoItemBean> photoBeanList,
                                              final PhotoAlbumBean albumBean){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (PhotoItemBean photoBean : photoBeanList){
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                    if (photo != null) {
                        photo.setUpload_at_desc(photoBean.getUpload_at_desc());
                    } else {
                        photo = photoItemBean2Photo(photoBean);
                    }
                    photo.setPhotoalbum_id(albumBean.getId());
                    dao.saveItem(photo);
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * Same as the batch form, but the album is given by id alone.
     */
    public static void updatePhotoAlbumKey(final ArrayList<PhotoItemBean> photoBeanList,
                                              final long id){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (PhotoItemBean photoBean : photoBeanList){
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoBean.getId());
                    if (photo != null) {
                        photo.setUpload_at_desc(photoBean.getUpload_at_desc());
                    } else {
                        photo = photoItemBean2Photo(photoBean);
                    }
                    photo.setPhotoalbum_id(id);
                    dao.saveItem(photo);
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * Unlike the other album key methods, this one never inserts. Ids with no stored photo are
     * skipped, and matched rows keep every other column.
     */
    public static void updatePhotoAlbumKey(final String photoIds, final long id){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Long> photoIdList = stringToList(photoIds);
                // A null or empty id string makes stringToList return null, so the task ends
                // without writing.
                if (photoIdList == null) {
                    return;
                }
                for (Long photoId :photoIdList){
                    Photo photo = PersistenceDao.getDaoSession(context).getPhotoDao().load(photoId);
                    if (photo != null) {
                        photo.setPhotoalbum_id(id);
                        dao.saveItem(photo);
                    }
                }
            }
        });
        writer.execute(thread);
    }

    /**
     * 读取PhotoAlbum
     */
    public static boolean readAlbumSection(){
        // Albums with an id above 0 come newest created_at first. The row with id 0 is read
        // separately below.
        ArrayList<PhotoAlbum> list =  (ArrayList<PhotoAlbum>) PersistenceDao.getDaoSession(context).getPhotoAlbumDao().queryBuilder()
                .where(PhotoAlbumDao.Properties.Id.gt(0L))
                .orderDesc(PhotoAlbumDao.Properties.Created_at)
                .build().list();
        // The id 0 row goes to the front of the list. Without it, the method returns false and
        // adds nothing.
        PhotoAlbum photoBackup = PersistenceDao.getDaoSession(context).getPhotoAlbumDao().load((long)0);
        if (list == null || photoBackup == null){
            return false;
        }else {
            list.add(0, photoBackup);
            for (PhotoAlbum item : list){
                // Each album is inserted just before the last existing entry, so albumSections
                // must already hold at least one. With [Z] and rows [R0, A, B], inserts at 0, 1
                // and 2 give [R0, Z], then [R0, A, Z], then [R0, A, B, Z]. Query order is kept and
                // Z stays last.
                albumSections.add(albumSections.size()-1, new PhotoAlbumBean(item.getId(), item.getUser_id(), item.getCreated_at(), item.getUpdate_at(),
                        item.getUpdate_at_desc(), item.getIs_public(), item.getFolder_name(), item.getFolder_desc(), item.getPhoto_num(),
                        item.getCover_url(), item.getCover(), item.getView_count()));
            }
            return true;
        }
    }

    /**
     * 读取PhotoAlbum的本地图片
     */
    public static ArrayList<PhotoItemBean> readAlbumPhotos(long id){
        ArrayList<PhotoItemBean> list = null;
        PhotoAlbum album = PersistenceDao.getDaoSession(context).getPhotoAlbumDao().load(id);
        ArrayList<Photo> photos = album == null ? null : (ArrayList<Photo>) album.getPhotoalbumToPhotos();
        // An album with no local row or no photos yields null, not an empty list, so callers must
        // check for null.
        if (photos == null || photos.isEmpty()){
            return list;
        }else {
            // Sorts newest ids first, so stored ids 7, 12 and 3 come out as 12, 7, 3.
            Collections.sort(photos, comparatorId);
            list = photo2PhotoItemBean(photos);
        }
        return list;
    }

    /**
     * 将String转换成list
     */
    public static List<Long> stringToList(String listText) {
        // Null or "" gives null rather than an empty list, so callers must check for null.
        if (listText == null || listText.equals("")) {
            return null;
        }
        List<Long> list = new ArrayList<>();
        // "3,5,9" becomes [3, 5, 9]. split drops a trailing comma, so "3,5," gives [3, 5]. But
        // ",3" or "3, 5" make parseLong throw NumberFormatException on "" or " 5".
        String[] text = listText.split(",");
        for (String str:text){
            list.add(Long.parseLong(str));
        }
        return list;
    }

}
