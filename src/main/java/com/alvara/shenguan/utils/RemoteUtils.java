/*
 * Static wrappers for every HTTP call the app makes, built on the afinal FinalHttp client. Each
 * method builds a URL (sometimes with a form or JSON body) and fires an asynchronous request on a
 * new FinalHttp instance. On success it passes the response text to a matching JSON parser and
 * hands the parsed entity to WHTTHttpRequestCallBack.result; most failure handlers pass a new
 * entity flagged with error() instead. Session state sits in static Constants fields: doLogin
 * stores the TGTToken cookie, getCookie refreshes ssoticket, and getSsoTicket and addHeader send
 * the ticket back.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.util.Log;

import com.alvara.sheguan.entity.BookDetailEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.BookStarEntity;
import com.alvara.sheguan.entity.BookTypeListEntity;
import com.alvara.sheguan.entity.HotTagListEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.sheguan.entity.UserNoteMessageEntity;
import com.alvara.sheguan.entity.UserTongZhiListEntity;
import com.alvara.sheguan.entity.UserVersionEntity;
import com.alvara.sheguan.entity.UserYueDuTongJiEntity;
import com.alvara.sheguan.entity.ZhuanTiJsonEntity;
import com.alvara.sheguan.json.BookDetailJsonParser;
import com.alvara.sheguan.json.BookJYJsonParser;
import com.alvara.sheguan.json.BookListJsonParser;
import com.alvara.sheguan.json.BookShuQianMessageJsonParser;
import com.alvara.sheguan.json.BookStarJsonParser;
import com.alvara.sheguan.json.BookTypeListJsonParser;
import com.alvara.sheguan.json.BooksStarListJsonParser;
import com.alvara.sheguan.json.HotHuanDengJsonParser;
import com.alvara.sheguan.json.HotTagJsonParser;
import com.alvara.sheguan.json.JianDuJsonParser;
import com.alvara.sheguan.json.LoginJsonParser;
import com.alvara.sheguan.json.NormalJsonParser;
import com.alvara.sheguan.json.OutToLoginJsonParser;
import com.alvara.sheguan.json.UserBiJiJsonParser;
import com.alvara.sheguan.json.UserGongGaoJsonParser;
import com.alvara.sheguan.json.UserMyJieYueParser;
import com.alvara.sheguan.json.UserTongZhiJsonParser;
import com.alvara.sheguan.json.UserVersionParser;
import com.alvara.sheguan.json.UserYueDuTongJiJsonParser;
import com.alvara.sheguan.json.ZhuanTiJsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Requests share data only through the static Constants fields
 * (entityUser, JSESSIONID, ssoticket, LoginData). So the order of calls matters: doLogin and a
 * ticket-refreshing response have to come before any method whose URL or Cookie header uses the
 * ticket.
 */
public class RemoteUtils {

	
	/**
	 * 获取 热点标签
	 * @param callBack
	 */
	public static void getHotTag(final WHTTHttpRequestCallBack callBack) {
		// Fixed query asking for the first page of 20 hot keys with pageType 8. No ticket fragment
		// or Cookie header is attached, so this call does not depend on a login having happened
		// first.
		String url = Constants.CSURL_BASE1
				+ "/hotWord/getHotKey?pageNum=1&pageSize=20&pageType=8";
	
		Log.e("url", "url" + url);
		// A new FinalHttp is created for every call, so headers added with addHeader and cookies
		// gathered by getCookie belong to this single request and never carry over to the next
		// one.
		FinalHttp httpRequest = new FinalHttp();
		httpRequest.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("onFailure", "t:" + t);
				HotTagListEntity entity = new HotTagListEntity();
				entity.error();
				callBack.result(entity);

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("onSuccess", "t:" + t);
				HotTagJsonParser json = new HotTagJsonParser();
				json.setJson(t.toString());
				HotTagListEntity entity = json.parser();
				callBack.result(entity);

			}
		});

	}
	 
	
	/**
	 * 上传头像
	 * @param jpgFile
	 * @param callBack
	 */
	public static void uploadUserIcon(File jpgFile ,final WHTTHttpRequestCallBack callBack) {
		// The ticket fragment from getSsoTicket is appended straight after the question mark.
		// addHeader below also sends it as a Cookie, so the server gets it both ways.
		String url = Constants.CSURL_BASE1 + "/personCenter/uploadImage?" + getSsoTicket();
		System.out.println(url);
		final AjaxParams params = new AjaxParams();
		// AjaxParams.put with a File throws FileNotFoundException when the file cannot be opened.
		// The catch reports an error entity and returns before any request is built, which means
		// the callback runs synchronously, before uploadUserIcon itself returns.
		try {
			params.put("fileName", jpgFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			HttpRequestEntity entity = new HttpRequestEntity();
			entity.error();
			callBack.result(entity);
			return;
		}
		final FinalHttp httpRequest = new FinalHttp();
		addHeader(httpRequest);
		// Multipart POST in which the image travels under the form field named fileName. No other
		// fields are sent besides the file.
		httpRequest.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("onFailure", "t:" + t);
				HttpRequestEntity entity = new HttpRequestEntity();
				entity.error();
				callBack.result(entity);

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("onSuccess", "aaaaaaaa:" + t);
				NormalJsonParser json = new NormalJsonParser();
				json.setJson(t.toString());
				HttpRequestEntity entity = json.parser();
				callBack.result(entity);
				
				// getCookie runs after callBack.result. Any request the callback starts
				// synchronously therefore still reads the previous Constants.ssoticket. Only calls
				// made after this handler finishes see a ticket refreshed from this response.
				getCookie(httpRequest);
			}
		});

	}
	 
	/**
	 * 收藏列表
	 * @param size
	 * @param page
	 * @param callBack
	 */
	public static void getCollectionList(final String size,  final String page,
			final WHTTHttpRequestCallBack callBack) {
		// This query is identical to the one in getRecommendList except for bookStatus, which is 0
		// here and 1 there. The user id is read from Constants.entityUser while the URL is built,
		// outside the try, so entityUser must already be set or a NullPointerException reaches the
		// caller.
		String url = Constants.CSURL_BASE1
				+ "/personCenter/AppcollectionList?pageNum="
				+ page
				+ "&pageSize="
				+ size
				+ "&isbn=&bookName=&bookAuthor=&collectStartDate=&collectEndDate=&press=&bookStatus=0&userId="
				+ Constants.entityUser.id + "&" + getSsoTicket();
		System.out.println(url);
		final FinalHttp httpRequest = new FinalHttp();
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);

				}
			});
		} catch (Exception e) {

		}
	}
	
	
	//设置收藏
	public static void setCollection(String bookid,  
			final WHTTHttpRequestCallBack callBack) {
		
		// setCollection and setCollectionCancel target the same path for the same book. Only the
		// HTTP verb differs: POST here, PUT in the cancel method. Unlike most calls here, no
		// ticket or Cookie header is sent.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/personalCollection/collection/"
				+ bookid;
		System.out.println(url);
		final FinalHttp httpRequest = new FinalHttp();
		try {
			// Body layout, for example with user id 7 and organisation id 3:
			// {"id":"7","organ":{"id":"3"}}. The values are whatever Constants.entityUser.id and
			// o_id hold.
			JSONObject object = new JSONObject();
			object.put("id", Constants.entityUser.id);
			JSONObject obj = new JSONObject();
			obj.put("id", Constants.entityUser.o_id);
			object.put("organ", obj);
			Log.e("object.toString()", object.toString());
			HttpEntity httpEntity = new StringEntity(object.toString());

			// The content-type argument labels the raw JSON entity. The success result is parsed
			// by NormalJsonParser into a generic HttpRequestEntity rather than a list type.
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							HttpRequestEntity entity = new HttpRequestEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//取消收藏
		public static void setCollectionCancel(String bookid,  
				final WHTTHttpRequestCallBack callBack) {
			
			String url = "http://203.0.113.20:5396"
					+ "/platformOperationApi/personalCollection/collection/"
					+ bookid;
			System.out.println(url);
			final FinalHttp httpRequest = new FinalHttp();
			try {
				JSONObject object = new JSONObject();
				object.put("id", Constants.entityUser.id);
				JSONObject obj = new JSONObject();
				obj.put("id", Constants.entityUser.o_id);
				object.put("organ", obj);
				Log.e("object.toString()", object.toString());
				HttpEntity httpEntity = new StringEntity(object.toString());

				// The same JSON body as setCollection, sent with PUT. That verb is what separates
				// a cancel from a collect on this shared path.
				httpRequest.put(url, httpEntity, "application/json;charset=UTF-8",
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.e("onFailure", "t:" + t);
								HttpRequestEntity entity = new HttpRequestEntity();
								entity.error();
								callBack.result(entity);

							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								Log.e("onSuccess", "t:" + t);
								NormalJsonParser json = new NormalJsonParser();
								json.setJson(t.toString());
								HttpRequestEntity entity = json.parser();
								callBack.result(entity);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	
	
	/**
	 * 推荐列表
	 * @param size
	 * @param page
	 * @param callBack
	 */
	public static void getRecommendList(final String size,  final String page,
			 final WHTTHttpRequestCallBack callBack) {
		// Collection-list query with bookStatus=1 and every other filter left empty. Paging values
		// go in unencoded, so page and size must be plain numbers in string form.
		String url = Constants.CSURL_BASE1
				+ "/personCenter/AppcollectionList?pageNum="
				+ page
				+ "&pageSize="
				+ size
				+ "&isbn=&bookName=&bookAuthor=&collectStartDate=&collectEndDate=&press=&bookStatus=1&userId="
				+ Constants.entityUser.id + "&" + getSsoTicket();
		System.out.println(url);
		final FinalHttp httpRequest = new FinalHttp();
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);

				}
			});
		} catch (Exception e) {

		}
	}
	
	
	
	/**
	 * 登陆接口
	 * @param context
	 * @param username
	 * @param password
	 * @param callBack
	 */
	public static void doLogin(final Context context,String username,String password,final WHTTHttpRequestCallBack callBack) {
		// The SSO login host and path are separate from Constants.CSURL_BASE1, and forwardUrl is
		// left empty. The credentials go only in the form body, and no ticket exists yet, so
		// neither getSsoTicket nor addHeader is used.
		String url = "http://203.0.113.30:6701" + "/sso/login?forwardUrl=";
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("password", password);
		final FinalHttp httpRequest = new FinalHttp();
		try {
		
			httpRequest.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LoginEntity entity = new LoginEntity();
					entity.error();
					callBack.result(entity);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					// 保存登录返回的 TGTToken
					DefaultHttpClient httpClient =(DefaultHttpClient) httpRequest.getHttpClient();
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					// An empty store clears Constants.JSESSIONID to null, and OutLoginFlag then
					// sends no TGTToken cookie. A non-empty store with no TGTToken leaves the
					// previous value untouched. If several TGTToken cookies are present, the loop
					// keeps the last one.
					if (cookies.isEmpty()) {
						Constants.JSESSIONID = null;
					} else {
						for (Cookie cook : cookies) {
							if (cook.getName().equals("TGTToken")) {
								Constants.JSESSIONID = cook.getValue();
								// The token is both kept in memory and passed, with the caller's
								// Context, to UserPreferences.saveCookie. That Context is why
								// doLogin, unlike most methods here, takes one.
								UserPreferences.saveCookie(context,cook.getValue());
							}
						}
					}
					
					// The response is parsed only after the cookie capture above. So
					// Constants.JSESSIONID already holds the new token by the time the callback
					// receives the LoginEntity.
					LoginJsonParser json = new LoginJsonParser();
					json.setJson(t.toString());
					LoginEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * 新书推荐 条件搜索
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param connent
	 * @param classificationType
	 * @param classificationNumber
	 * @param classificationId
	 * @param callBack
	 */
	public static void requestNewRecommend(final String pageNum,
			final String pageSize, final String connent,
			final String classificationType, String classificationNumber,
			String classificationId, final WHTTHttpRequestCallBack callBack) {
		// Only the keyword goes through encode. For example, "a b&c" becomes "a+b%26c".
		// classificationType, classificationNumber and classificationId are inserted raw, so they
		// must already be URL-safe. bookType is fixed to L15_1 and the date and press filters are
		// sent empty.
		String url = Constants.CSURL_BASE1 + "/bookTypeAndSearch/queryBookList?rankType=1&pageSize="
				+ pageSize
				+ "&pageNum="
				+ pageNum
				+ "&pageType=3&keyword="
				+ encode(connent)
				+ "&classificationType="
				+ classificationType
				+ "&classificationNumber="
				+ classificationNumber
				+ "&classificationId="
				+ classificationId
				+ "&bookType=L15_1&press=&upYearEndVal=&desc=0&upYearStartVal=&yearEnd=&yearStart=";
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {

		}
	}
	
	
	
	
	/**
	 * 评分区 图书列表
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	
	public static void requestBooksStar(final String pageNum, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
		// Path order is pageSize then pageNum. pageSize "10" with pageNum "2" gives
		// .../bookList/10/2. Several other methods use the reverse order, so check each path
		// before swapping arguments.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookStar/bookList/"+pageSize+"/"+pageNum;		
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					// This endpoint is read with BooksStarListJsonParser rather than
					// BookListJsonParser. Both yield a BookListEntity, but the parser is chosen
					// per endpoint, so exchanging them changes how the body is read.
					BooksStarListJsonParser json = new BooksStarListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	

	/**
	 * 分类区域
	 * 
	 * 获取 所有分类
	 * @param pageType 分类类型
	 * @param classificationLevel 分类级别
	 * @param callBack
	 */
	public static void requestBookAllClass(final String pageType,String classificationLevel,final WHTTHttpRequestCallBack callBack) {
		// Posts a JSON body instead of query parameters, for example
		// {"classificationType":"1","classificationLevel":"2","parentId":""}. Keeping the values
		// in the body means they need no URL encoding.
		String url = Constants.CSURL_BASE1 + "/bookTag/getClassify";
		try {
			FinalHttp httpRequest = new FinalHttp();
			JSONObject object = new JSONObject();
			object.put("classificationType", pageType);
			object.put("classificationLevel", classificationLevel);
			object.put("parentId", "");
			HttpEntity httpEntity = new StringEntity(object.toString());

			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							BookTypeListEntity entity = new BookTypeListEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);

							// The category list gets its own parser and BookTypeListEntity.
							// Callers must expect that type here, not the BookListEntity used by
							// the book-list methods.
							BookTypeListJsonParser json = new BookTypeListJsonParser();
							json.setJson(t.toString());
							BookTypeListEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *  获取某个分类的图书列表 
	 * @param classType 	分类类型
	 * @param classNumb  	分类号
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestTypeBookList(String classType, String classNumb,final String pageNum,
			final String pageSize, final WHTTHttpRequestCallBack callBack) {
		// Path order here is classType, classNumb, pageNum, pageSize. For example, type "A",
		// number "12", page "1", size "20" gives .../levelList/A/12/1/20. The page number comes
		// before the size, which is the reverse of requestBooksStar.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookTypes/levelList/"+classType+"/"+classNumb+"/"+pageNum+"/"+pageSize;
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 首页销量榜单
	 * 
	 * @param typeStatus
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestSaleRank(final String typeStatus,
			final String pageNum, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
		// Path order is typeStatus, pageSize, pageNum. Every segment is inserted unencoded.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookRank/front/"+typeStatus+"/"+pageSize+"/"+pageNum; 		
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 免费的书
	 * 
	 * @param freeStatus
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestFreeBook(final String freeStatus,
			final String pageNum, final String pageSize, final WHTTHttpRequestCallBack callBack) {
		// Same path as requestBookReadRecommend, with pageSize, pageNum and then a status segment.
		// This method parses with BookListJsonParser, while requestBookReadRecommend uses
		// BooksStarListJsonParser for the same path.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/mobile/rank/page/query/"+pageSize+"/"+pageNum+"/"+freeStatus;
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 已购图书
	public static void getyigoubook(final String connent, final String desc,
			final String page, final String rankType, final String pageSize,
			final String organId, final String pageType,
			final WHTTHttpRequestCallBack callBack) {
		// The ticket fragment sits in the middle of the query, and more empty filter parameters
		// follow it. getSsoTicket returns a bare key=value pair, so it joins correctly with the
		// surrounding '&' separators. Only the keyword is encoded.
		String url = Constants.CSURL_BASE1 + "/bookPurchuseSearch/queryBookList?desc="+desc+"&rankType="+rankType+"&pageSize="+pageSize+"&pageNum="+page+"&pageType="+pageType+"&organId="+organId+"&keyword="+encode(connent)+"&"+
				getSsoTicket()+"&upYearEndVal=&upYearStartVal=&yearEnd=&yearStart=&press=&classificationId=&classificationNumber=&classificationType=&bookType=" ;
		
		Log.e("url", "url:" + url);
		final FinalHttp httpRequest = new FinalHttp();
		
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * 根据 标签 搜索图书
	 * 
	 * @param typeName
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestBookList(final String typeName,
			final String pageNum, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
	// The tag name travels in a JSON body, {"bookTypeName":"..."}, so it needs no encoding.
	// pageSize and pageNum are path segments, in that order.
	String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookChannels/bookList/"+pageSize+"/"+pageNum;		//标签搜索			
		try {
			FinalHttp httpRequest = new FinalHttp();
			JSONObject object = new JSONObject();
			object.put("bookTypeName", typeName);
			HttpEntity httpEntity = new StringEntity(object.toString());
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
                    new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.e("onFailure", "t:" + t);
                    BookListEntity entity = new BookListEntity();
    				entity.error();
    				callBack.result(entity);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.e("onSuccess", "t:" + t);
                    BookListJsonParser json = new BookListJsonParser();
                	json.setJson(t.toString());
                	BookListEntity entity = json.parser();
                	callBack.result(entity);
                }
            });

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按专属类型获取图书列表
	 * 
	 * @param exclusivetype
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestBookReadRecommend(final String exclusivetype,
			final String pageNum, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
		// Same path shape as requestFreeBook, with the last segment taken from exclusivetype. The
		// result is parsed by BooksStarListJsonParser.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/mobile/rank/page/query/"+pageSize+"/"+pageNum+"/" + exclusivetype;
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BooksStarListJsonParser json = new BooksStarListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
		}
	}

	

	/**
	 * 搜索 书架 图书列表
	 * @param keyword
	 * @param userId
	 * @param page
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestAllBookShelise(String keyword,
			String userId,final String page, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
		// bookId is sent empty and the keyword is encoded. The ticket appears in the query and
		// also, through addHeader, as a Cookie. The userId argument does not appear in the
		// request.
		String url = Constants.CSURL_BASE1 + "/mobile/searchShelfBook?bookId=&pageNum="+page+"&pageSize="+pageSize+"&keyword="+encode(keyword)+"&"+getSsoTicket();
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "tttttttt:" + t);
					BooksStarListJsonParser json = new BooksStarListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 我的 下载 列表
	 * 
	 * @param pageSize
	 * @param pageNumber
	 * @param callBack
	 */
	public static void myDownloadBook(String pageSize, String pageNumber,
			final WHTTHttpRequestCallBack callBack) {
		// The user id comes from Constants.entityUser, not from a parameter. This request adds no
		// Cookie header or ticket, and it overrides only the failure and success handlers.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookShelies/user/"
				+ Constants.entityUser.id + "/load?pageNum=" + pageNumber
				+ "&pageSize=" + pageSize;
		Log.e("url", "url:" + url);
		final FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				BookListEntity entity = new BookListEntity();
				entity.error();
				callBack.result(entity);

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				BooksStarListJsonParser json = new BooksStarListJsonParser();
				json.setJson(t.toString());
				BookListEntity entity = json.parser();
				callBack.result(entity);
			}
		});
	}

	/**
	 * 从 我的书架 删除某本图书
	 * 
	 * @param bookId
	 * @param userId
	 * @param callBack
	 */
	public static void requestDeleBookShelies(String bookId, String userId,
			final WHTTHttpRequestCallBack callBack) {
		// HTTP DELETE on the user/book path, with the user id taken from the argument.
		// getbookaddshujia POSTs to the same path shape to add a book.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookShelies/user/"
				+ userId + "/book/" + bookId;
		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		httpRequest.delete(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("onFailure", "t:" + t);
				HttpRequestEntity entity = new HttpRequestEntity();
				entity.error();
				callBack.result(entity);

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("onSuccess", "t:" + t);
				NormalJsonParser json = new NormalJsonParser();
				json.setJson(t.toString());
				HttpRequestEntity entity = json.parser();
				callBack.result(entity);
			}
		});

	}

	/**
	 * 根据 搜索框的搜索发送网络请求
	 * @param keyword
	 * @param pageNum
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestSearch(final String keyword,final String pageNum,
			final String pageSize, final WHTTHttpRequestCallBack callBack) {
		// The keyword is trimmed before encoding, so "  tea " is sent as "tea". A null keyword
		// throws at trim() while the URL is being built, outside the try, and the exception
		// reaches the caller before any request exists.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/frontBookSearch/search?keyword="
				+ encode(keyword.trim()) + "&pageSize=" + pageSize + "&pageNum="
				+ pageNum;
		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			// A Cookie header is attached even though no ticket appears in this query string, so
			// this search still carries the session when one exists.
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改读者信息
	 * 包括 昵称，手机
	 * @param callBack
	 */
	public static void requestUpdateUser(final String userName, final String phone,
			final String gender, final String photoUrl,
			final WHTTHttpRequestCallBack callBack) {
		// Name, gender, mobile and photo are concatenated unencoded. Callers must pass text that
		// is already URL-safe, or characters like '&' or spaces will split or corrupt the query.
		// The user id comes from Constants.entityUser.
		String url = Constants.CSURL_BASE1 + "/personCenter/updateReader?userId=" + Constants.entityUser.id+"&name="+userName
				+ "&gender=" + gender + "&mobile=" + phone+"&photo="+photoUrl +"&"+getSsoTicket() ;
		
		Log.e("requestUpdataUser", "requestUpdataUser:" + url);
		
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The failure handler logs the library's message string, strMsg, instead of
					// the Throwable.
					Log.e("onFailure", "t:" + strMsg);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求 借阅列表
	 * @param status
	 * @param pageNumber
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestBookLendList(String status,
			final String pageNumber, final String pageSize,
			final WHTTHttpRequestCallBack callBack) {
		// Path order is status, pageSize, pageNumber and then the current user's id. The request
		// is a POST with no body; all inputs are in the path.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/bookLend/lendList/" + status + "/"
				+ pageSize + "/" + pageNumber + "/" + Constants.entityUser.id;
		System.out.println(url);
		FinalHttp httpRequest = new FinalHttp();
		httpRequest.post(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("onFailure", "t:" + t);
				BookListEntity entity = new BookListEntity();
				entity.error();
				callBack.result(entity);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("onSuccess", "t:" + t);

				BookListJsonParser json = new BookListJsonParser();
				json.setJson(t.toString());
				BookListEntity entity = json.parser();
				callBack.result(entity);
			}
		});

	}

	/**
	 * 修改密码
	 * @param userName
	 * @param oldPassword
	 * @param newPassword
	 * @param callBack
	 */
	public static void requestUpdatePassword(final String userName,
			final String oldPassword, final String newPassword,
			final WHTTHttpRequestCallBack callBack) {
		// The account and both passwords travel in the form body, while the ticket stays in the
		// query string.
		String url = Constants.CSURL_BASE1 + "/personCenter/updatepwd?"+getSsoTicket();
		AjaxParams params = new AjaxParams();
		params.put("account", userName);
		params.put("oldPasswordInput", oldPassword);
		params.put("newPassword", newPassword);
		
		// 只记录地址部分，不记录密码
		Log.e("url", "url:" + url.substring(0, url.indexOf('?')));
		// The log line above cuts the URL at its first question mark, so the ticket fragment is
		// kept out of the log. That cut relies on the URL literal always containing a question
		// mark.
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取图书详情
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookDetail(String bookId,
			final WHTTHttpRequestCallBack callBack) {
		// Fetches one book by id, sending the ticket both in the query and, via addHeader, as a
		// Cookie.
		String url = Constants.CSURL_BASE1 + "/mobile/bookDetailById?bookId="+bookId+"&"+getSsoTicket();
		
		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookDetailEntity entity = new BookDetailEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					// Each successful response is written, through FileUtils.fileWrite, to
					// log1.txt under Constants.IMAGE_EDIT_PATH before parsing. This is why this
					// call touches storage when the others do not.
					FileUtils.fileWrite(Constants.IMAGE_EDIT_PATH + "/log1.txt", String.valueOf(t));
					
					BookDetailJsonParser json = new BookDetailJsonParser();
					json.setJson(t.toString());
					BookDetailEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏 图书
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookCollection(String bookId,final WHTTHttpRequestCallBack callBack) {
		// Same path, verb and JSON body as setCollection. The difference is that one catch for
		// Exception covers the body build and the request setup together.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/personalCollection/collection/" + bookId;
		Log.e("url", url);
		try {
			JSONObject object = new JSONObject();
			object.put("id", Constants.entityUser.id);
			JSONObject obj = new JSONObject();
			obj.put("id", Constants.entityUser.o_id);
			object.put("organ", obj);
			HttpEntity httpEntity = new StringEntity(object.toString());

			FinalHttp httpRequest = new FinalHttp();
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							HttpRequestEntity entity = new HttpRequestEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏图书
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookUnCollection(String bookId,
			final WHTTHttpRequestCallBack callBack) {
		
		// PUT counterpart of requestBookCollection, with the identical body. The verb alone tells
		// the server this is an uncollect.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/personalCollection/collection/" + bookId;
		Log.e("url", url);
		try {
			JSONObject object = new JSONObject();
			object.put("id", Constants.entityUser.id);
			JSONObject obj = new JSONObject();
			obj.put("id", Constants.entityUser.o_id);
			object.put("organ", obj);
			HttpEntity httpEntity = new StringEntity(object.toString());

			FinalHttp httpRequest = new FinalHttp();
			httpRequest.put(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							HttpRequestEntity entity = new HttpRequestEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推荐图书
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookRecommend(String bookId,final WHTTHttpRequestCallBack callBack) {
		
		// The body is like the collection body but adds "userType":"4" next to the user id. The
		// literal is sent as a string, not a number.
		String url = "http://203.0.113.20:5396"+ "/platformOperationApi/bookChoose/addChoose/" + bookId;
		Log.e("url", url);
		try {
			JSONObject object = new JSONObject();
			object.put("id", Constants.entityUser.id);
			object.put("userType", "4");
			JSONObject obj = new JSONObject();
			obj.put("id", Constants.entityUser.o_id);
			object.put("organ", obj);
			HttpEntity httpEntity = new StringEntity(object.toString());

			FinalHttp httpRequest = new FinalHttp();
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							HttpRequestEntity entity = new HttpRequestEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对指定图书 评分
	 * 
	 * @param bookId
	 * @param level
	 * @param appraiseType
	 * @param callBack
	 */
	public static void requestBookLevel(final String bookId,
			final String level, String appraiseType,
			final WHTTHttpRequestCallBack callBack) {
		// appraiseType selects the path. The body nests the ids, for example
		// {"starLevel":"5","user":{"id":"7"},"book":{"id":"42"}}. level is sent as the string
		// given.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/bookStar/appraise/"
				+ appraiseType;
		Log.e("url", url);
		try {
			JSONObject object = new JSONObject();
			object.put("starLevel", level);
			JSONObject user = new JSONObject();
			user.put("id", Constants.entityUser.id);
			object.put("user", user);
			JSONObject book = new JSONObject();
			book.put("id", bookId);
			object.put("book", book);
			HttpEntity httpEntity = new StringEntity(object.toString());

			FinalHttp httpRequest = new FinalHttp();
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							BookStarEntity entity = new BookStarEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							// The rating result has its own parser and BookStarEntity, and the
							// failure path builds the same type, so callers can rely on
							// BookStarEntity here.
							BookStarJsonParser json = new BookStarJsonParser();
							json.setJson(t.toString());
							BookStarEntity entity = json.parser();
							callBack.result(entity);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  荐购图书
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookJG(String bookId,final WHTTHttpRequestCallBack callBack) {
		// A GET with bookId and the ticket in the query. The ticket is also sent as a Cookie, and
		// the ticket is refreshed from the response after the callback.
		String url = Constants.CSURL_BASE1 + "/mobile/recommendBuy?bookId="+bookId+"&"+getSsoTicket();
		
		Log.e("url", "requestBookJG" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 荐读
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookJD(String bookId,
			final WHTTHttpRequestCallBack callBack) {
		// The path ends with the book id, so the ticket fragment is the first query parameter and
		// is joined with '?' rather than '&'.
		String url = Constants.CSURL_BASE1 + "/bookChoose/addChoose/"+bookId+"?"+getSsoTicket();
		
		Log.e("url", "requestBookJG" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 收藏图书
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookCollect(String bookId,
			final WHTTHttpRequestCallBack callBack) {
		// This collect call uses a mobile path on CSURL_BASE1 with the ticket.
		// requestBookCollection does the same job with a JSON POST to the platform path and sends
		// no ticket.
		String url = Constants.CSURL_BASE1 + "/mobile/collection?bookId="+bookId+"&"+getSsoTicket();
		
		Log.e("url", "requestBookJG" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 归还
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBackBook(String bookId,
			final WHTTHttpRequestCallBack callBack) {

		// getReturn builds the same URL. This version parses the reply into an HttpRequestEntity
		// for the callback, while getReturn's success handler only calls super.
		String url = Constants.CSURL_BASE1 + "/bookLend/return?bookId="+bookId + "&"+getSsoTicket();
		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		
		try {
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 借阅
	 * 
	 * @param bookId
	 * @param callBack
	 */
	public static void requestBookJY(String bookId,
			final WHTTHttpRequestCallBack callBack) {
		
		// The user and book ids are both path segments, so the POST passes a null entity with only
		// a content-type label. The outcome is parsed by BookJYJsonParser into a BookDetailEntity,
		// the same type the failure path builds.
		String url = "http://203.0.113.20:5396" + "/platformOperationApi/bookLend/lend/"
				+ Constants.entityUser.id + "/" + bookId;
		
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.post(url, null,
					"application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							BookDetailEntity entity = new BookDetailEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							BookJYJsonParser json = new BookJYJsonParser();
							json.setJson(t.toString());
							BookDetailEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加到书架
	 * @param bookid
	 * @param callBack
	 */
	public static void getbookaddshujia(String bookid,
			final WHTTHttpRequestCallBack callBack) {
		// POST on the same user/book path that requestDeleBookShelies DELETEs. The user here
		// always comes from Constants.entityUser.
		String url = "http://203.0.113.20:5396"+"/platformOperationApi/bookShelies/user/"+ Constants.entityUser.id + "/book/"+bookid ;
		
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.post(url, null,
					"application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							HttpRequestEntity entity = new HttpRequestEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("onSuccess", "t:" + t);
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * 获取 我的荐读
	 * @param pagesize
	 * @param pagenumber
	 * @param callBack
	 */
	public static void getbookjiandu(String pagesize, String pagenumber,
			final WHTTHttpRequestCallBack callBack) {
		// This endpoint names its paging parameters num and size rather than pageNum and pageSize.
		// It also takes the user and organisation ids from Constants.entityUser.
		String url = Constants.CSURL_BASE1 + "/personCenter/MyRecommendRead?num="+pagenumber+"&size="+pagesize+"&userId="+Constants.entityUser.id +"&orgId="+Constants.entityUser.o_id+"&"+getSsoTicket();
		

		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					JianDuJsonParser json = new JianDuJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 专题 列表
	 * @param pageSize
	 * @param pageNum
	 * @param callBack
	 */
	public static void getZhuanTi(final String pageSize, final String pageNum,
			 final WHTTHttpRequestCallBack callBack) {
		
		// The ticket is in the query. The paging values and the fixed type "1", plus empty
		// columnId and searchWord, are sent as form fields.
		String url = Constants.CSURL_BASE1 + "/mobile/queryAllColumn?"+getSsoTicket();
		Log.e("url", url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			AjaxParams params = new AjaxParams(); 
			params.put("pageNum", pageNum);
			params.put("pageSize", pageSize);
			params.put("type", "1");
			params.put("columnId", "");
			params.put("searchWord", "");
			
			// The Cookie header is added after the form is built but before post(). Headers must
			// be on the FinalHttp instance before the request is sent.
			addHeader(httpRequest);
			
			httpRequest.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					ZhuanTiJsonEntity entity = new ZhuanTiJsonEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					ZhuanTiJsonParser json = new ZhuanTiJsonParser();
					json.setJson(t.toString());
					ZhuanTiJsonEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 专题 更多 按分页加载
	 * @param page
	 * @param pageSize
	 * @param columnId
	 * @param searchWord
	 * @param callBack
	 */
	public static void getZhuanTiMore(final String page,
			final String pageSize, final String columnId, String searchWord, final WHTTHttpRequestCallBack callBack) {
		// Path order is pageSize then page. The search word is encoded, but columnId is not. The
		// ticket goes only in the query, with no Cookie header.
		String url = Constants.CSURL_BASE1 + "/mobile/queryByColumnId/"+pageSize+"/"+page+"?columnId="+columnId+"&searchWord="+encode(searchWord)+"&"+getSsoTicket();
		
		Log.e("url", url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 专题 根据 搜索框内容 获取
	 * @param id
	 * @param connent
	 * @param page
	 * @param pagesize
	 * @param callBack
	 */
	public static void zhuanTiSearch(String id, String connent, String page,
			String pagesize, final WHTTHttpRequestCallBack callBack) {
		// Same path shape as getZhuanTiMore, pagesize then page, but on the platform host. The
		// ticket is appended to the query here as well.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/mobile/queryByColumnId/" + pagesize
				+ "/" + page + "?columnId=" + id + "&searchWord="
				+ encode(connent) + "&"+getSsoTicket();
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据 新书推荐 各按钮 获取
	 * @param type
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getXinShuTuiJian(final String type, final String pagesize, final String page, String connent,
			final WHTTHttpRequestCallBack callBack) {
		// Path order is type, page, pagesize, which differs from most list calls. Only searchWord
		// is encoded.
		String url = "http://203.0.113.20:5396"+ "/platformOperationApi/bookChannels/search/"+type+"/"+page+"/"+pagesize+"?searchWord="+encode(connent);
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读者专属区 
	 * 已购图书 
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getYigou(final String pagesize, final String page,String connent,
			final WHTTHttpRequestCallBack callBack) {
		
		// organId comes from Constants.entityUser.o_id and pageType is fixed at 6. Only the
		// keyword is encoded.
		String url = "http://203.0.113.20:5396"+"/platformOperationApi/bookTypeAndSearch/bookList?desc=0&rankType=1&pageSize="+pagesize+"&pageNum="+page+"&organId="+Constants.entityUser.o_id+"&pageType=6&keyword="+encode(connent);
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取 各类型书籍列表
	 * @param type
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getZaiXianShuCheng(final String type, final String pagesize,
			final String page, String connent,
			final WHTTHttpRequestCallBack callBack) {
		
		// Same path as getYigou, but with pageType 2 and the type argument passed unencoded as
		// bookType.
		String url = "http://203.0.113.20:5396"
				+ "/platformOperationApi/bookTypeAndSearch/bookList?desc=0&rankType=1&pageSize="
				+ pagesize + "&pageNum=" + page
				+ "&organId="+Constants.entityUser.o_id+"&pageType=2&bookType=" + type
				+ "&keyword=" + encode(connent);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 长销榜
	 */
	public static void getChangXiaoBang(final String pagesize, final String page,
			String connent, final WHTTHttpRequestCallBack callBack) {
		// A public ranking query with no ticket or Cookie. Only the keyword is encoded.
		String url = Constants.CSURL_BASE1 + "/saleRank/getListForMobile?desc=0&pageSize=" + pagesize + "&pageNum="+ page + "&pageType=10&keyword="+encode(connent) ;
		
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读者荐购榜
	 */
	public static void getReaderJianGou(final String pagesize, final String page,
			 String connent, final WHTTHttpRequestCallBack callBack) {
		// Every filter besides paging and keyword is sent as an empty parameter. A Cookie header
		// is added even though the query carries no ticket.
		String url = Constants.CSURL_BASE1 + "/recommendRank/getList?desc=&pageSize="
				+ pagesize
				+ "&pageNum=" + page + "&keyword="+encode(connent) + "&rankType=&classificationType=&classificationNumber=&classificationId=&press=&yearStart=&yearEnd=&upYearStartVal=&upYearEndVal=&bookClass=";
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 人气榜
	 */
	public static void getPopularRank(final String pagesize, final String page,
			 String connent, final WHTTHttpRequestCallBack callBack) {
		// Same query layout as getReaderJianGou, sent to a different ranking path.
		String url = Constants.CSURL_BASE1 + "/popularityRank/getList?desc=&pageSize=" + pagesize
				+ "&pageNum=" + page
				+"&keyword="+encode(connent)+ "&rankType=&classificationType=&classificationNumber=&classificationId=&press=&yearStart=&yearEnd=&upYearStartVal=&upYearEndVal=&bookClass=";

		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 馆藏好书
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getGuanPeiHaoShuRank(final String pagesize, final String page,
			final String connent, final WHTTHttpRequestCallBack callBack) {
		// A public query without ticket or header, with pageType fixed at 10.
		String url = Constants.CSURL_BASE1 + "/libraryRecommend/getListForMobile?desc=0&pageSize=" + pagesize
				+ "&pageNum=" + page + "&pageType=10&keyword=" + encode(connent);
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 出版社推荐榜单
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getChuBanSheRank(final String pagesize, final String page,
			final String connent, final WHTTHttpRequestCallBack callBack) {
		// Unlike the neighbouring rankings, this query sends no desc parameter.
		String url = Constants.CSURL_BASE1 + "/publishRecommend/getListForMobile?pageSize=" + pagesize	+ "&pageNum=" + page
				+ "&pageType=10&keyword="+ encode(connent) ;
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索发现
	 * 
	 * @param page
	 * @param pagesize
	 * @param connent
	 * @param callBack
	 */
	public static void getSearchFaXian(final String page, final String pagesize,
			final String connent, final WHTTHttpRequestCallBack callBack) {
		// Same endpoint as requestNewRecommend, but with pageType 10 and no classification
		// filters.
		String url = Constants.CSURL_BASE1 + "/bookTypeAndSearch/queryBookList?rankType=1&desc=0&pageSize="
				+ pagesize + "&pageNum=" + page+ "&pageType=10&keyword="+encode(connent) ;
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * 新书月榜
	 * @param pagesize
	 * @param page
	 * @param connent
	 * @param callBack
	 */
	public static void getNewBookRank(final String pagesize, final String page,
			final String connent, final WHTTHttpRequestCallBack callBack) {
		String url = Constants.CSURL_BASE1 + "/monthNewBook/getList?desc=0&pageSize=" + pagesize
				+ "&pageNum=" + page + "&pageType=10&keyword="+encode(connent);
		
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					BookListJsonParser json = new BookListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 *  首页换灯片
	 */
	public static void getHuanDengImage(final WHTTHttpRequestCallBack callBack) {
		// The organisation code starts empty and is filled from Constants.entityUser when a user
		// is present. This is the only method here that checks entityUser for null.
		String organCode = "";
		if(Constants.entityUser != null){
			organCode = Constants.entityUser.o_id;
		}
		// Falls back to the fixed code "sheguan" when there is no user or the id is blank. For
		// example, a null entityUser, or an o_id of "", ends up requesting
		// .../getImagePathForMobile/sheguan.
		if(StringUtils.isBlank(organCode)){
			organCode = "sheguan";
		}
		String url = Constants.CSURL_BASE1 + "/imageManage/getImagePathForMobile/"+organCode;
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaaaaa", "tahg" + t.toString());
					// The slide-image response is parsed into an HttpRequestEntity, the same type
					// the failure path builds.
					HotHuanDengJsonParser json = new HotHuanDengJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	

	/**
	 * 通知 列表
	 * 
	 * @param libraryid
	 */
	public static void getTongZhiList(String libraryid, String pageNum,
			String pageSize, String sendtype,
			final WHTTHttpRequestCallBack callBack) {
		// libraryId, paging and sendType are inserted unencoded, followed by the ticket. The
		// ticket is refreshed from the response after the callback.
		String url = Constants.CSURL_BASE1 + "/personCenter/AppqueryMsgList?libraryId="+libraryid+"&pageNum="+pageNum+"&pageSize="+pageSize+"&sendType="+sendtype+"&"+getSsoTicket() ;
		Log.e("aaaaaaaaaaaaa", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					UserTongZhiListEntity entity = new UserTongZhiListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("t", "t:" + t.toString());
					UserTongZhiJsonParser json = new UserTongZhiJsonParser();
					json.setJson(t.toString());
					UserTongZhiListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 公告列表
	 * 
	 */
	public static void getGongGaoList(String pageNum, String pagesize,
			final WHTTHttpRequestCallBack callBack) {
		// Page number and size are path segments, and the body is the fixed JSON {"status":"1"}.
		// No ticket or Cookie is sent.
		String url = Constants.CSURL_BASE1 + "/notices/getNoticeList/"+pageNum+"/"+pagesize;
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			JSONObject object = new JSONObject();
			object.put("status", "1");
			HttpEntity httpEntity = new StringEntity(object.toString());
			
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
							UserTongZhiListEntity entity = new UserTongZhiListEntity();
							entity.error();
							callBack.result(entity);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("log.t", "log.t" + t.toString());
							// Notices are parsed into a UserTongZhiListEntity, the same type
							// getTongZhiList returns, so one list view can show either.
							UserGongGaoJsonParser json = new UserGongGaoJsonParser();
							json.setJson(t.toString());
							UserTongZhiListEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 阅读统计
	 * 
	 */
	public static void getYueDuTongJi(String userid,
			final WHTTHttpRequestCallBack callBack) {
		// The user is identified only by the ticket in the query and Cookie header. The userid
		// argument is not sent.
		String url = Constants.CSURL_BASE1 + "/mobile/queryMyRead?"+getSsoTicket();
		Log.e("aaaaaaaaaaa", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					UserYueDuTongJiEntity entity = new UserYueDuTongJiEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("log.t", "log.t" + t.toString());
					UserYueDuTongJiJsonParser json = new UserYueDuTongJiJsonParser();
					json.setJson(t.toString());
					UserYueDuTongJiEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 添加阅读统计记录
	 */
	public static void addYueDuJiLu(String bookName,String bookId,String readtype,String readTime,String shareNum,String recommendation,String bookReview,final WHTTHttpRequestCallBack callBack) {
		
		if (StringUtils.isBlank(RemoteUtils.getSsoTicket())) {
			return;
		}
		
		// All the statistics values are inserted unencoded, and the ticket is appended last.
		// Callers must pass URL-safe strings.
		String url = Constants.CSURL_BASE1 + "/mobile/addMyRead?bookId="+bookId+"&readtype="+readtype+"&readTime="+readTime+"&shareNum="+shareNum+"&recommendation="+recommendation+"&bookReview="+bookReview+"&"+getSsoTicket();
		// Writes the request start time in milliseconds and the URL to standard output, not to the
		// Android log.
		System.out.println("开始请求阅读统计 : " + System.currentTimeMillis());
		System.out.println("阅读统计 url: " + url);
		
		FinalHttp httpRequest = new FinalHttp();
		try {
			addHeader(httpRequest);
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println("error : " +  strMsg);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					System.out.println("阅读统计 : " + t.toString());
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					// The ticket is refreshed from this response right after the callback, as in
					// the other ticket-bearing calls.
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 添加 到书架
	 * 
	 */
	public static void getTianJiaShuJia(String bookid, final WHTTHttpRequestCallBack callBack) {
		// Paging and keyword are fixed at pageNum=1, pageSize=1 and an empty keyword. Only bookId
		// and the ticket vary.
		String url = Constants.CSURL_BASE1 + "/mobile/addShelfBook?pageNum=1&pageSize=1&keyword=&bookId="+bookid+"&"+getSsoTicket();

		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("log.t", "log.t2222" + t.toString());
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取借阅人数
	 * 
	 */
	public static void getJieYueRenShu(String bookId,final WHTTHttpRequestCallBack callBack) {
		// A GET with bookId and the ticket. The reply is parsed by NormalJsonParser into a plain
		// HttpRequestEntity.
		String url = Constants.CSURL_BASE1 + "/bookLend/save?bookId="+bookId+"&"+getSsoTicket();

		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("log.t", "log.t1111" + t.toString());
					
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 删除书架 .
	 * 
	 */
	public static void getDeleteShuJia(String bookIds, final WHTTHttpRequestCallBack callBack) {
		// bookIds is inserted into the query unencoded, exactly as the caller passes it.
		String url = Constants.CSURL_BASE1 + "/mobile/delShelfBook?bookId="+bookIds+"&"+getSsoTicket();

		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 获取免费好书
	 * 
	 */
	public static void getMianFeiBook(final WHTTHttpRequestCallBack callBack) {
		// Unlike getHuanDengImage, this method reads Constants.entityUser.o_id directly, so
		// entityUser must be non-null.
		String orgId = "";
		if(StringUtils.isNotBlank(Constants.entityUser.o_id)){
			orgId = Constants.entityUser.o_id;
		}else{
			// The same "sheguan" fallback as getHuanDengImage is used when the organisation id is
			// blank.
			orgId = "sheguan";
		}
		// The organisation code and the fixed segments 1 and 3 form the path, and the ticket
		// follows a '?'.
		String url = Constants.CSURL_BASE1 + "/freeBooks/queryFreeBooks/"+orgId+"/1/3?"+getSsoTicket();
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("log.t", "log.tffff" + t.toString());
					BooksStarListJsonParser json = new BooksStarListJsonParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取我的笔记列表
	 * @param id
	 * @param page
	 * @param pageSize
	 */
	public static void getBiJiList(String id, String page,String pageSize,final WHTTHttpRequestCallBack callBack){
		// Path order is page then pageSize. The book id goes in a nested JSON body, for example
		// {"readSign":{"bookId":"42"}}.
		String url = Constants.CSURL_BASE1 + "/myNoteMobile/queryComment/"+page+"/"+pageSize+"?"+getSsoTicket();
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			
			JSONObject object = new JSONObject();
			JSONObject o = new JSONObject();
			o.put("bookId", id);
			object.put("readSign", o);
			Log.e("object", object.toString());
			HttpEntity httpEntity = new StringEntity(object.toString());

			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("tttttttttt", "tttttttttttt:" + t.toString());
							// The note list for one book is parsed by BookShuQianMessageJsonParser
							// into a UserNoteMessageEntity.
							BookShuQianMessageJsonParser json = new BookShuQianMessageJsonParser();
							json.setJson(t.toString());
							UserNoteMessageEntity entity = json.parser();
							callBack.result(entity);
							getCookie(httpRequest);
						}
					});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 获取我的笔记列表的图书数量
	 */
	public static void getBiJiNumList(String page,String pageSize,final WHTTHttpRequestCallBack callBack){
		// The body is an empty JSON object, "{}". The paging values and the ticket are in the URL.
		String url = Constants.CSURL_BASE1 + "/myNoteMobile/queryCount/"+page+"/"+pageSize+"?"+getSsoTicket();
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			JSONObject object = new JSONObject();
			HttpEntity httpEntity = new StringEntity(object.toString());

			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t.getMessage());

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							
							// Here getCookie runs before the parse and the callback. So a callback
							// on this path already sees a ticket refreshed from this response,
							// unlike the methods that refresh afterward.
							getCookie(httpRequest);
							
							UserBiJiJsonParser json = new UserBiJiJsonParser();
							json.setJson(t.toString());
							BookListEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 删除笔记
	 */
	public static void deleteBiJi(String id,final WHTTHttpRequestCallBack callBack){
		// The note id is a path segment and the ticket follows a '?'. The deletion is a GET.
		String url = Constants.CSURL_BASE1 + "/personCenter/delReadSignPostilText/"+id+"?"+getSsoTicket();
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("tttttttttt", "tttttttttttt:" + t.toString());
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 添加单条笔记
	 * @param id 标注ID
	 * @param comment 笔记
	 */
	public static void addReadNote(String id, String comment,final WHTTHttpRequestCallBack callBack){
		// Posts to a separate reading-service host with no ticket or Cookie. The body is
		// {"readSign":{"id":...},"comment":...,"userId":...,"userName":...}, with the user fields
		// from Constants.entityUser.
		String url = "http://203.0.113.40:5744" + "/readMove/addReadSignPostilText";
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			JSONObject obj = new JSONObject();
			JSONObject o = new JSONObject();
			o.put("id", id);
			obj.put("readSign", o);
			obj.put("comment", comment);
			obj.put("userId", Constants.entityUser.id);
			obj.put("userName", Constants.entityUser.userName);
			HttpEntity httpEntity = new StringEntity(obj.toString());
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("tttttttttt", "tttttttttttt:" + t.toString());
							NormalJsonParser json = new NormalJsonParser();
							json.setJson(t.toString());
							HttpRequestEntity entity = json.parser();
							callBack.result(entity);
						}
					});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 做标注
	 * @param comment
	 * @param book
	 */
	public static void addBiaoZhuMark(String comment,BookEntity book,final WHTTHttpRequestCallBack callBack){
		// A mark request on the same reading-service host. The body carries the book's picture,
		// name, id and fileServerIndex, the comment, the current user and type "C". Position
		// fields are sent as empty strings.
		String url = "http://203.0.113.40:5744" + "/readMove/updateOrAddReadSign";
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			JSONObject obj = new JSONObject();
			obj.put("bookCoverPic", book.bookPicture);
			obj.put("pageNumber", "");
			obj.put("bookSection", "");
			obj.put("bookAuthor", "");
			obj.put("fspanIndex", "");
			obj.put("type", "C");
			obj.put("userName", Constants.entityUser.userName);
			obj.put("bookName", book.bookName);
			obj.put("userId", Constants.entityUser.id);
			obj.put("bookId", book.id);
			obj.put("bookFileId", book.fileServerIndex);
			obj.put("comment", comment);
			obj.put("fdivIndex", "");
			obj.put("ldivIndex", "");
			HttpEntity httpEntity = new StringEntity(obj.toString());
			httpRequest.post(url, httpEntity, "application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
						}
					});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 检查登录状态
	 */
	public static void OutLoginFlag(final Context context,final WHTTHttpRequestCallBack callBack){
		// Checks the session against the SSO host that doLogin used, so it depends on
		// Constants.JSESSIONID set there.
		String url = "http://203.0.113.30:6701" + "/sso/checkLogin";
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			if (StringUtils.isNotBlank(Constants.JSESSIONID)) {
				// The token is sent inside double quotes. For example, a stored value abc produces
				// the header TGTToken="abc". With a blank JSESSIONID, no Cookie header is added.
				httpRequest.addHeader("Cookie","TGTToken=\""+ Constants.JSESSIONID+ "\"");
				Log.e("Cookie", "TGTToken set");
			}
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("bbbbbbbbbbbb",t.toString());
					// The check result is parsed by OutToLoginJsonParser into an
					// HttpRequestEntity, the same type used on failure.
					OutToLoginJsonParser json = new OutToLoginJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
				}
			});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 请求用户信息
	 * @param callBack
	 */
	public static void getUserMsg(final WHTTHttpRequestCallBack callBack){
		// The user id and the ticket are both in the query. This request adds no Cookie header.
		String url = Constants.CSURL_BASE1 + "/personCenter/query/Infor?userId="+Constants.entityUser.id + "&" + getSsoTicket();
		
		Log.e("url", "url:" + url);
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaa",  "bbbbbbbbbbbbbb" + t.toString());
				}
			});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 获取我的借阅列表
	 */
	public static void getMyJieYue(String lendStatus, String page,String pageSize,final WHTTHttpRequestCallBack callBack){
		// Besides the user and organisation ids, this query sends Constants.entityUser.libraryCode
		// as organCode. entityUser must therefore be set.
		String url = Constants.CSURL_BASE1 + "/personCenter/borrow?lendstatus="+lendStatus+"&userId="+Constants.entityUser.id+"&orgId="+Constants.entityUser.o_id+"&pageSize="+pageSize+"&pageNum="+page+"&organCode="+Constants.entityUser.libraryCode+"&"+getSsoTicket();
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("onSuccess", "t:" + t);
					UserMyJieYueParser json = new UserMyJieYueParser();
					json.setJson(t.toString());
					BookListEntity entity = json.parser();
					callBack.result(entity);
					
					getCookie(httpRequest);
					
				}
			});

		} catch (Exception e) {
		}
	}
	
	/**
	 * 归还图书
	 */
	public static void getReturn(String bookId,final WHTTHttpRequestCallBack callBack){
		// The same return URL as requestBackBook, sent with the ticket in the query and as a
		// Cookie.
		String url = Constants.CSURL_BASE1 + "/bookLend/return?bookId="+bookId+"&"+getSsoTicket();
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
				}
			});

		} catch (Exception e) {
		}
	}
	
	/**
	 * 找回密码
	 */
	public static void requestResetPassword(String username,String checkCode,String telPhone,String password,String epassword,final WHTTHttpRequestCallBack callBack){
		
		// Account, check code, phone and both passwords travel as form fields. The ticket is in
		// the query string.
		String url = Constants.CSURL_BASE1 + "/personCenter/forgetPassword?"+getSsoTicket();
		AjaxParams params = new AjaxParams();
		params.put("account", username);
		params.put("checkCode", checkCode);
		params.put("telPhone", telPhone);
		params.put("password", password);
		params.put("epassword", epassword);
		
		// 只记录地址部分，不记录密码
		Log.e("url", "url:" + url.substring(0, url.indexOf('?')));
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			httpRequest.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("onFailure", "t:" + t);
					// On failure the callback gets a BookListEntity, but on success it gets an
					// HttpRequestEntity, so the receiver has to check which type arrived.
					BookListEntity entity = new BookListEntity();
					entity.error();
					callBack.result(entity);

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.e("aaaaaaaaaa",t.toString());
					NormalJsonParser json = new NormalJsonParser();
					json.setJson(t.toString());
					HttpRequestEntity entity = json.parser();
					callBack.result(entity);
					
				}
			});
		} catch (Exception e) {

		}
	}
	
	/**
	 * The caller supplies the whole URL, and no ticket or Cookie header is added.
	 */
	public static void getRobotLogin(String url,final WHTTHttpRequestCallBack callBack){
		FinalHttp httpRequest = new FinalHttp();
		try {
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("error", "t:" + t);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					Log.e("ttttttttt", "t:" + t.toString());
					super.onSuccess(t);
					
					// The raw response object goes to the callback unparsed. This shows that
					// WHTTHttpRequestCallBack.result accepts any object, not only parsed entities.
					callBack.result(t);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改笔记
	 */
	public static void getExchangeNote(String id,String comment,final WHTTHttpRequestCallBack callBack){
		// The ticket goes in both the query and the Cookie header. The note id and the new text
		// travel in a JSON body.
		String url = Constants.CSURL_BASE1 + "/personCenter/editReadSignPostilText?"+getSsoTicket();
		
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			addHeader(httpRequest);
			
			JSONObject obj = new JSONObject();
			obj.put("id", id);
			obj.put("comment", comment);
			// The entity is built with an explicit utf-8 charset, so the body bytes match the
			// charset named in the content type passed to post().
			HttpEntity httpEntity = new StringEntity(obj.toString(),"utf-8");
			httpRequest.post(url, httpEntity,
					"application/json;charset=UTF-8",
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.e("onFailure", "t:" + t);
						}
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							NormalJsonParser parser = new NormalJsonParser();
							parser.setJson(t.toString());
							HttpRequestEntity entity = parser.parser();
							callBack.result(entity);
							
							getCookie(httpRequest);
							
						}
					});
		} catch (Exception e) {

		}
	}
	
	/**
	 * 获取验证码
	 */
	public static void getYanZhengMa(String mobile,String userName,final WHTTHttpRequestCallBack callBack){
		
		// Both the mobile number and the account are encoded. For example, an account "a b" is
		// sent as "a+b". No ticket is needed.
		String url = Constants.CSURL_BASE1 + "/personCenter/smsApi?mobile="+encode(mobile)+"&account="+encode(userName);
		Log.e("url", "url:" + url);
		FinalHttp httpRequest = new FinalHttp();
		try {
			
			httpRequest.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.e("error", "t:" + t);
					
					HttpRequestEntity entity = new HttpRequestEntity();
					entity.error();
					callBack.result(entity);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					NormalJsonParser parser = new NormalJsonParser();
					parser.setJson(t.toString());
					HttpRequestEntity entity = parser.parser();
					callBack.result(entity);
				}
			});

		} catch (Exception e) {

		}
	}
	
	/**
	 * 获取版本信息
	 * 
	 */
	public static void getVersion(final Context context,
			final WHTTHttpRequestCallBack callBack) {
		// The version check needs no session and sends neither ticket nor header. The Context
		// parameter is not used in the request.
		String url = Constants.CSURL_BASE1 + "/getVersion";
		try {
			FinalHttp httpRequest = new FinalHttp();
			httpRequest.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					UserVersionParser json = new UserVersionParser();
					json.setJson(t.toString());
					UserVersionEntity entity = json.parser();
					callBack.result(entity);
				}
			});

		} catch (Exception e) {
		}
	}
	
	/**
	 * 解析cookie
	 */
	public static void getCookie(FinalHttp httpRequest){
		//获取cookie
		DefaultHttpClient httpClient =(DefaultHttpClient) httpRequest.getHttpClient();
		// Reads the cookies held by this request's client after its response. Callers pass the
		// same FinalHttp instance they just used, from inside its success handler.
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		
		Log.e("list.size", "" + cookies.size());
		
		// An empty cookie list clears Constants.ssoticket. getSsoTicket and addHeader then fall
		// back to Constants.LoginData until a later response supplies a ticket again.
		if (cookies.isEmpty()) {
			System.out.println("JSESSIONID:" + null);
			Constants.ssoticket = null;
		} else {
			// Only a cookie named exactly ssoticket updates the field, and with several of them
			// the last one wins. A non-empty list without that cookie leaves the current ticket
			// unchanged.
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("ssoticket")) {
					Constants.ssoticket = cookie.getValue();
					Log.e("ssoticket", "ssoticket received");
				}
			}
		}
	}
	/**
	 * 拼接请求地址中的ssoticket
	 */

	public static String getSsoTicket(){
		// Produces a bare key=value pair that callers join with '?' or '&'. For example, with
		// Constants.ssoticket "abc" the result is "ssoticket=abc".
		String ssoticket = "";
		if (StringUtils.isNotBlank(Constants.ssoticket)) {
			ssoticket = "ssoticket=" + Constants.ssoticket;
		}else{
			// When no ticket is stored, the fragment uses the key spelled ssoTicket with
			// Constants.LoginData as its value, so the result is never an empty string.
			ssoticket = "ssoTicket=" + Constants.LoginData;
		}
		
		return ssoticket;
	}
	
	/**
	 * 编码请求地址中的参数值
	 */
	private static String encode(String value) {
		// UTF-8 form encoding turns spaces into '+' and reserved characters into percent escapes.
		// For example, "a b&c" becomes "a+b%26c". A null value is not handled here and throws from
		// URLEncoder.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback to the unencoded
			// value is only a formal branch.
			return value;
		}
	}
	
	/**
	 * 给请求添加请求头
	 */
	public static void addHeader(FinalHttp httpRequest){
		
		// Mirrors getSsoTicket: it sends the stored ssoticket as a Cookie when present, and
		// otherwise sends Constants.LoginData under the same cookie name. The header applies only
		// to the FinalHttp instance passed in, so it must be called before that instance's
		// request.
		if (StringUtils.isNotBlank(Constants.ssoticket)) {
			httpRequest.addHeader("Cookie","ssoticket="+ Constants.ssoticket);
			Log.e("Cookie", "Cookie   ssoticket set");
		}else{
			httpRequest.addHeader("Cookie","ssoticket="+ Constants.LoginData);
		}
	}
	
}
