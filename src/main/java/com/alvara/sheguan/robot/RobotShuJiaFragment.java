/*
 * Shows a bookshelf of books that the shared preference "bookentity" lists and that are also
 * present on the device, and opens a tapped book in a reader chosen by its file extension.
 * changeShuJia parses the stored JSON, drops repeated fileServerIndex entries, keeps only entries
 * with both a FinalDb row and a file under Constants.BOOK_PATH, and hands the result to the
 * adapter and to the ZNDownLoadUtils singleton. A scanned QR code is split into fields and checked
 * against that same shelf list before RobotShowBook is opened.
 */
package com.alvara.sheguan.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import bean.BaseBookEntity;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.RobotDownloadEntity;
import com.alvara.sheguan.faxian.MipcaActivityCapture;
import com.alvara.sheguan.json.SaveLocalBookParser;
import com.alvara.sheguan.shuku.PDFReaderActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.geometerplus.android.util.UIUtil;

public class RobotShuJiaFragment extends Fragment {

    private Context context;
    private ImageView robot_erweima_img;
    private static final int SCANNING_REQUEST_CODE = 1;
    private Boolean flag=false;
    /**
     * Last JSON read by changeShuJia; onActivityResult only checks the shelf for a duplicate when
     * this is not blank.
     */
    private String json;
    private ListView listview;
    private FinalBitmap mFinalBitmap;
    private BookAdapter mAdapter;
    private FinalDb finalDB;
    /**
     * Book last tapped; it is set before checkReadBookSuffix runs so that method can borrow its id
     * when the stored row has none.
     */
    private BookEntity mEntity = null;
    private Fragment robotDownloadFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_robot_shuajia, container, false);
        context = getActivity();
        // FinalDb must exist before changeShuJia runs below, since the shelf filter queries it
        // through checkBookExists.
        finalDB = FinalDb.create(context);
        listview = (ListView) view.findViewById(R.id.robot_shujia_listview);
        mFinalBitmap = SGApplication.getFinalBitmap(getContext());
        mAdapter = new BookAdapter(context, mFinalBitmap);
        listview.setAdapter(mAdapter);
        mAdapter.setRobotShuJia(true);
        // 二维码扫描
        robot_erweima_img = (ImageView) view.findViewById(R.id.robot_erweima_img);
        robot_erweima_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult under SCANNING_REQUEST_CODE.
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
            }
        });
        //某一本书目的点击事件
        mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {
            @Override
            public void onBookItemClick(int index, final BookEntity entity) {
                mEntity = entity;
                // The file name parsed from fileServerIndex is the key for both the database row
                // and the file on disk.
                String bookName = FileUtils.parserFileName(entity.fileServerIndex);
                BookDbEntity entityBook = checkBookExists(bookName);
                if(entityBook != null){
                    // Only a flag of "0" opens the book with perRead false; "1", "2" and every
                    // other value pass true.
                    if(entity.biaoQianFlag.equals("0")){
                        checkReadBookSuffix(entityBook, false);
                    }else if(entity.biaoQianFlag.equals("2")){
                        checkReadBookSuffix(entityBook, true);
                    }else if(entity.biaoQianFlag.equals("1")){
                        checkReadBookSuffix(entityBook, true);
                    }else {
                        checkReadBookSuffix(entityBook, true);
                    }
                }else{
                   Toast.makeText(context, "meiyoushu", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBookItemDeleteClick(int index, BookEntity entity) {

            }
        });
        mAdapter.clearAll();
        // Runs after the adapter is attached, because changeShuJia does nothing while mAdapter is
        // null.
        changeShuJia();
        return view;
    }

    public void changeShuJia() {
        // Uses getActivity(), so this must only run while the fragment is attached.
        SharedPreferences share = getActivity().getSharedPreferences("bookentity", Context.MODE_PRIVATE);
        json = share.getString("json", null);
        // A missing or blank JSON leaves the current list untouched.
        if(StringUtils.isNotBlank(json) && mAdapter != null){
            SaveLocalBookParser sl = new SaveLocalBookParser();
            sl.setJson(json);
            List<BookEntity> list = sl.parser();
            mAdapter.clearAll();
            // isChongfu edits the parsed list in place, so the second call below finds no repeats
            // left; isLocalHave builds a new list on each call, so the adapter and ZNDownLoadUtils
            // get separate lists with the same entries.
            mAdapter.setData(isLocalHave(isChongfu(list)));
            ZNDownLoadUtils.getInstance().setReloadList(isLocalHave(isChongfu(list)));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                // A cancelled scan changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    String qrcode = data.getStringExtra("result");
                    // Stored before validation, so it holds the raw text even when the code is
                    // rejected below.
                    Constants.erweimaBook = qrcode;
                    Log.e("qrcode", qrcode);

                    // Fields are separated by the control character U+001C; field 0 must end in
                    // "ook", field 3 gives the book name, and fields 9 and 10 hold Base64 text for
                    // the picture and the URL.
                    String[] strs = qrcode.split(String.valueOf('\u001C'));
                    String name = strs[0];
                    Log.e("qrcode name : ", "" + name);
                    if (name.endsWith("ook")) {
                        // A code with fewer than 11 fields throws ArrayIndexOutOfBoundsException
                        // here, and field 9 or 10 that is not Base64 IllegalArgumentException, which
                        // end in the same format error toast.
                        try {
                            RobotDownloadEntity entity = new RobotDownloadEntity();
                            entity.setBookname(strs[3]);
                            // The decoded bytes become a String in the platform default charset.
                            entity.setPicture(new String(Base64.decode(strs[9].getBytes(), Base64.DEFAULT)));
                            // Decoded as RobotShowBook does, so it compares with the shelf's URLs.
                            entity.setUrl(new String(Base64.decode(strs[10].getBytes(), Base64.DEFAULT)));
                            // getExistBookcase returns null when no shelf list was set or it is
                            // empty, and Boolean.TRUE.equals treats that null as not on the shelf.
                            if (StringUtils.isNotBlank(json) && Boolean.TRUE.equals(ZNDownLoadUtils.getInstance().getExistBookcase(entity))) {
                                Toast.makeText(context, "书籍已存在", Toast.LENGTH_SHORT).show();

                            } else {
                                Intent intent = new Intent();
                                intent.setClass(context, RobotShowBook.class);
                                // The intent carries no extras; the parsed entity is used only for
                                // the duplicate check above.
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "二维码格式有误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "二维码格式有误", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    /**
     * 判断如何阅读书籍
     */
    private void checkReadBookSuffix(BookDbEntity entity, boolean perRead) {
        File file = new File(entity.getPath());
        // A row with a blank id takes the tapped book's bookId, or its id when bookId is blank;
        // this relies on mEntity being set first.
        if (StringUtils.isBlank(entity.getId())) {
            entity.setId(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id);
        }
        String str = file.getName();
        // Text after the last dot is compared case-insensitively: "Notes.v2.PDF" gives "PDF" and
        // the PDF reader. A name with no dot gives the whole name, because lastIndexOf returns -1
        // and the substring starts at 0.
        str = str.substring(str.lastIndexOf(".") + 1);
        if (str.toLowerCase().equals("pdf")) {
            Intent intent = new Intent(getActivity(), PDFReaderActivity.class);
            intent.putExtra("book", entity);
            intent.putExtra("perRead", perRead);
            startActivity(intent);
        } else if (str.toLowerCase().equals("epub")) {
            BaseBookEntity baseBookEntity = entity.baseBookEntity();
            // For EPUB, the perRead flag is copied onto the BaseBookEntity that UIUtil opens.
            baseBookEntity.setPreReader(perRead);
            UIUtil.startBookFBReaderActivity(getActivity(), baseBookEntity);
        } else {
            Toast.makeText(context, "不能识别的数据格式:" + str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 运用集合转化，判断网络中的书籍是否存在本地中，如不存在则不显示，存在则展示
     */
    public List<BookEntity> isLocalHave(List<BookEntity> list) {
        BookDbEntity entity=null;
        int size = list.size();
        List<BookEntity> isLocalList = new ArrayList<BookEntity>();
        // Keeps an entry only when checkBookExists finds both a database row and a file under
        // Constants.BOOK_PATH for its file name; the input order is kept.
        for (int j = 0; j < size; j++) {
            String bookName = FileUtils.parserFileName(list.get(j).fileServerIndex);
            entity=checkBookExists(bookName);
            if(entity!=null){
                isLocalList.add(list.get(j));
            }

        }
        Log.e("isLocatHaveList","" + isLocalList.size());
        return isLocalList;

    }

    /**
     * 判断书籍是否重复
     * 循环网络获取的相同的书籍，去重
     */
    private List<BookEntity> isChongfu(List<BookEntity> list) {
        // Every pair i < j with the same fileServerIndex adds the later entry j. For A, B, A the
        // size is 2, i = 0 finds j = 2, and the result is A, B. An empty or one-item list skips
        // both loops.
        int size = list.size()-1;

        List<BookEntity> isChongfuList = new ArrayList<BookEntity>();
        for (int i = 0; i < size; i++) {
            for (int j = size; j > i; j--) {
                if (list.get(j).fileServerIndex.equals(list.get(i).fileServerIndex)) {
                    isChongfuList.add(list.get(j));
                }
            }
        }
        // removeAll mutates and returns the caller's list rather than a copy.
        list.removeAll(isChongfuList);
        Log.e("isChongFuList","" + list.size());

        return list;
    }

    private BookDbEntity checkBookExists(String bookName){
        try {
            File file = new File(
                    Constants.BOOK_PATH,
                    bookName);
            // 转义单引号，防止拼接的查询条件被篡改
            String safeName = bookName.replace("'", "''");
            // Matches on the name column; a null result or an empty list both lead to null.
            List<BookDbEntity> list = finalDB.findAllByWhere(BookDbEntity.class, "name = '" + safeName + "'");
            if(list == null){
                return null;
            }else{
                // Returns the first row only when the file itself is also on disk; a database row
                // without a file counts as absent.
                if (file.exists() && list.size()!=0) {
                    return list.get(0);
                }
            }
        }catch (Exception e){

        }
        // Any exception from the file or database lookup also ends here as null.
        return null;
    }


}
