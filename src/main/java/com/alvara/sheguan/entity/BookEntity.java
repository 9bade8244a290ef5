package com.alvara.sheguan.entity;

import java.io.Serializable;

/**
 * One book as the lists and the detail screen show it. biaoQianFlag is the shelf badge ("0" 试读,
 * "1" 借阅, "2" 免费, blank or "999" a local book), isDelete "1" marks a book selected in edit mode
 * and isMianFei "1" a free book that cannot be removed.
 */
public class BookEntity implements Serializable {
	public String id;
	public String bookId;
	public String bookName;
	public String bookAuthor;
	public String bookPicture;
	public String press;
	public String bookPrice;
	public String publishDate;
	public String isbn;
	public String aboutAuthor;
	public String description;
	public String fileServerIndex;
	public String booksize;
	public String tableContent;
	public String isGouMai;
	public String biaoQianFlag = "";
	public String isMianFei = "0";
	public String isDelete = "0";
	public String isShuJia;
	public String MianFeiTime;
	public String mianFeiBookStatus;
	public String commentNum;
	public String biJiId;
	public String classificationNumber;
	public String subjectTerm;
	public String pageNo;
	public String bookLanguage;
	public String subjectClassificationNumbers;
	public String winningNumberClassification;
	public String publishYear;
	public String freeState;
	public String uploadDate;
	public String status;
	public String bookType;
}
