/*
 * Runs book downloads one at a time from a process-wide queue. addDownLoadTask rejects a URL that
 * is active or already queued, appends the rest, and starts the queue head when nothing is active.
 * The shared AjaxCallBack then reports progress, removes the finished or failed task, clears the
 * active entry and starts the next head. init must run first, since downloads use its FinalHttp
 * and toasts use its Context. setReloadList supplies the shelf list that getExistBookcase
 * searches.
 */
package com.alvara.sheguan.robot;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.RobotDownloadEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class ZNDownLoadUtils {

    private Context context;

    /**
     * FIFO queue; the active download stays at index 0 until its callback removes it.
     */
    private List<RobotDownloadEntity> listTask = new ArrayList<RobotDownloadEntity>();

    private FinalHttp fh;

    private HttpHandler fhHandler;

    /**
     * Active download, or null when idle; a non-null value is what stops addDownLoadTask from
     * starting a second one.
     */
    private RobotDownloadEntity fileEntity;

    /**
     * Percentage from 0 to 100 for the active download, updated in onLoading.
     */
    private float fileProgress;

    private ZNDownLoadCallBack callBack = null;

    private boolean isRunDownLoad;

    /**
     * Shelf list from RobotShuJiaFragment.changeShuJia; null until it is first set.
     */
    private List<BookEntity> reloadList = null;

    /**
     * Status codes that changeTaskStatus writes onto queued entries.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADSTOP = 2;
    private static final ZNDownLoadUtils instance = new ZNDownLoadUtils();

    private ZNDownLoadUtils() {
    }

    public static ZNDownLoadUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        fh = new FinalHttp();
    }

    public void setReloadList(List<BookEntity> list){
        this.reloadList = list;
    }

    /**
     * 添加下载文件
     */
    public void addDownLoadTask(RobotDownloadEntity entity) {
        // Checked in this order: same URL as the active download, then already queued; either
        // check returns with a toast and leaves the queue unchanged.
        if (checkCurrentURL(entity)) {
            Toast.makeText(context, "书籍已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkTaskExist(entity)) {
            Toast.makeText(context, "书籍已在下载列表", Toast.LENGTH_SHORT).show();
            return;
        }
        listTask.add(entity);
        if (listTask.size() != 0) {
            // Only an idle queue starts here; otherwise the new task waits for nextDownLoad.
            if (null == fileEntity) {
                startDownLoad(listTask.get(0));
            }
        }
    }

    public Boolean getExistBookcase(RobotDownloadEntity entity){
        // Returns null when the list is unset or empty, true on the first entry whose
        // fileServerIndex equals the entity's URL, and false when entries exist but none match.
        Boolean flag = null;
        if(null != reloadList){
            int size = reloadList.size();
            for (int i = 0; i < size; i++) {
                Log.e("flag","" + size);
                    if(entity.getUrl().equals(reloadList.get(i).fileServerIndex)){
                        Log.e("flag","" + size);
                        flag = true;
                        break;
                    }else {
                        flag = false;
                    }
            }
        }
        return flag;
    }

    public void startDownLoad(RobotDownloadEntity entity) {
        if (checkCurrentURL(entity)) {
            return;
        }
        // The active entry is always the queue head, not the argument; both callers here pass that
        // head.
        fileEntity = listTask.get(0);
        // Marks the started URL as DOWNLOADING and every other queued entry as DOWNLOADSTOP.
        changeTaskStatus(entity);
        download();

    }

    public RobotDownloadEntity currentFileEntity() {
        return fileEntity;
    }

    public float currentFileProgress() {
        return fileProgress;
    }

    public List<RobotDownloadEntity> taskList() {
        return listTask;
    }

    /**
     * 判断当前下载地址根上一个是否相同
     */
    private boolean checkCurrentURL(RobotDownloadEntity entity) {
        // False whenever nothing is active.
        boolean flag = false;
        if (null != fileEntity)
            if (entity.getUrl().equals(fileEntity.getUrl())) {
                flag = true;
            }
        return flag;
    }

    private void download() {
        // Saved as Constants.BOOK_PATH plus the URL's parsed file name, the same folder and naming
        // scheme that RobotShuJiaFragment.checkBookExists looks in.
        String savePath = Constants.BOOK_PATH + "/" + FileUtils.parserFileName(fileEntity.getUrl());
        fhHandler = fh.download(fileEntity.getUrl(), savePath, ajaxCallBack);
    }

    /**
     * 判断下一个下载项
     */
    private void nextDownLoad() {
        // Called after the finished task is removed, so index 0 is the next waiting task.
        if (listTask.size() != 0) {
            if (null != listTask.get(0)) {
                startDownLoad(listTask.get(0));
            }
        }
    }

    /**
     * 判断任务是否存在
     */
    private boolean checkTaskExist(RobotDownloadEntity entity) {
        boolean flag = false;

        for (RobotDownloadEntity item : listTask) {
            if (entity.getUrl().equals(item.getUrl())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 开始下载时更改状态
     */
    private void changeTaskStatus(RobotDownloadEntity entity) {
        if (listTask.size() > 0)
            for (RobotDownloadEntity item : listTask) {
                item.setStatus(DOWNLOADSTOP);
                if (entity.getUrl().equals(item.getUrl())) {
                    item.setStatus(DOWNLOADING);
                }
            }
    }

    /**
     * 下载结束后从任务列表中删除
     */
    private void removeFromTask(RobotDownloadEntity entity) {
        listTask.remove(entity);
    }


    private AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
        @Override
        public AjaxCallBack<File> progress(boolean progress, int rate) {
            return super.progress(progress, rate);
        }

        @Override
        public void onStart() {
            super.onStart();
            isRunDownLoad=true;
            if(null!=callBack) callBack.onStart();
        }

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
            isRunDownLoad=true;
            // The cast comes before the division, so the result keeps its fraction: 512 of 2048
            // bytes gives 25.0.
            fileProgress= (float)current/count*100;
            if(null!=fileEntity) fileEntity.setProgress(fileProgress);
            if(null!=callBack) callBack.onloading();
        }

        @Override
        public void onSuccess(File t) {
            super.onSuccess(t);
            isRunDownLoad=false;
            // The task leaves the queue and the callback sees it before fileEntity is cleared.
            // Clearing it before nextDownLoad means an empty queue ends idle, so a later
            // addDownLoadTask can start at once.
            removeFromTask(fileEntity);
            Log.e("onSuccess","onSuccess");
            if(null!=callBack) callBack.onSuccess(t);
            fileEntity=null;
            nextDownLoad();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            isRunDownLoad=false;
            // A failed task is dropped, not retried, and the queue moves on exactly as it does
            // after a success.
            removeFromTask(fileEntity);
            if(null!=callBack) callBack.onFailure(t, errorNo, strMsg);
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            fileEntity=null;
            nextDownLoad();
        }
    };

    public void setDownLoadUtilsCallBack(ZNDownLoadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Listener for the active download, invoked from the AjaxCallBack above; onloading carries no
     * values, so readers call currentFileProgress.
     */
    public interface ZNDownLoadCallBack {
        void onStart();

        void onloading();

        void onSuccess(File t);

        void onFailure(Throwable t, int errorNo, String strMsg);
    }
}
