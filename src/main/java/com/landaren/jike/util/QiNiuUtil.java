package com.landaren.jike.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.QiNiuToken;
import com.landaren.jike.util.okhttp.RetrofitUtil;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QiNiuUtil {
	private UploadManager mUploadManager;
	private APIService mApi;

	private static QiNiuUtil mQiNiuUtil;
	private UpImageListener mUpImageListener;

	/**
	 * 构造私有化：七牛上传的工具类
	 */
	private QiNiuUtil() {
		initUpLoad();
		mApi = RetrofitUtil.getInstance().getRequestApi();
	}

	/**
	 * 获取七牛工具类
	 * 
	 * @return
	 */
	public static QiNiuUtil getInstance() {
		if (mQiNiuUtil == null)
			mQiNiuUtil = new QiNiuUtil();
		return mQiNiuUtil;
	}

	/**
	 * 七牛上传初始化
	 */
	private void initUpLoad() {
		// The system property "jike.upload" (e.g. http://127.0.0.1:PORT) sends every upload there.
		final String upload = System.getProperty("jike.upload");
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
				.connectTimeout(10).responseTimeout(60)
				.zone(Zone.zone0).urlConverter(upload == null ? null : new UrlConverter() {
					public String convert(String url) { return upload + url.substring(url.indexOf('/', url.indexOf("//") + 2)); }
				})
				.build();
		mUploadManager = new UploadManager(config);
	}

	/**
	 * 七牛文件上传，字节
	 * 
	 * @param data
	 *            字节
	 * @param key
	 *            上传名称
	 * @param upToken
	 *            上传token
	 * @param params
	 *            参数
	 */
	public void upLoadFile(byte[] data, String key, String upToken, Map<String, String> params) {
		try {
			UploadOptions options = new UploadOptions(params, null, false, null, null);
			mUploadManager.put(data, key, upToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
					if (mUpImageListener != null )
						if (responseInfo.statusCode == 200)
							mUpImageListener.successListener(key);
						else
							mUpImageListener.failedListener(responseInfo.error);
				}
			}, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 七牛文件上传，路径
	 * 
	 * @param file
	 *            路径
	 * @param key
	 *            上传名称
	 * @param upToken
	 *            上传token
	 * @param params
	 *            参数
	 */
	public void upLoadFile(String file, String key, String upToken, Map<String, String> params) {
		UploadOptions options = new UploadOptions(params, null, false, null, null);
		mUploadManager.put(file, key, upToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
				if (mUpImageListener != null ){
					Logger.d("QiNiuUtil: " + responseInfo);
					if (responseInfo.statusCode == 200)
						mUpImageListener.successListener(key);
					else
						mUpImageListener.failedListener(responseInfo.error);
				}
					
			}
		}, options);
	}

	

	/**
	 * 创建头像的key值
	 * 
	 * @return
	 */
	public String createAvatarKey() {
		String uid = AppConfig.getInstance().getUid();
		String token = Long.toString(System.currentTimeMillis(), 32);
		return "avatars/" + uid + "." + token;
	}

	/**
	 * 创建任务图片的key值
	 * 
	 * @param tid
	 *            任务id
	 * @param i
	 *            第几张图片
	 * @return
	 */
	public String createTaskKey(String tid, int i) {
		String token = Long.toString(System.currentTimeMillis(), 32);
		String uid = AppConfig.getInstance().getUid();
		return "tasks/" + uid + "." + tid + "." + i + "." + token;
	}

	/**
	 * 创建服务图片的key值
	 * 
	 * @param sid
	 *            服务id
	 * @param i
	 *            第几张图片
	 * @return
	 */
	public String createServiceKey(String sid, int i) {
		String token = Long.toString(System.currentTimeMillis(), 32);
		String uid = AppConfig.getInstance().getUid();
		return "services/" + uid + "." + sid + "." + i + "." + token;
	}

	/**
	 * 创建传身份证图片的key值
	 *
	 * @return
	 */
	public String createIdCardKey(String pager) {
		String token = Long.toString(System.currentTimeMillis(), 32);
		String uid = AppConfig.getInstance().getUid();
		return "idcards/" + uid + "." + pager + "." + token;
	}
	/**
	 * 运营上传资质认证信息
	 */
	public String createCertsKey(String type, String id) {
		String token = Long.toString(System.currentTimeMillis(), 32);
		AppConfig.getInstance().getUid();
		return "certs/" + type + "/" + id + "." + token;
	}

	/**
	 * 请求上传图片token
	 *
	 */
	public void requestUpToken(final QiniuTokenListener qiniuTokenListener, boolean privacy) {
		getQnUpToken(privacy)
				.flatMap(new Func1<BaseModel<QiNiuToken>, Observable<QiNiuToken>>() {
					@Override
					public Observable<QiNiuToken> call(BaseModel<QiNiuToken> qiNiuTokenBaseModel) {
						return qiNiuTokenBaseModel.code == 0 ?
								Observable.just(qiNiuTokenBaseModel.data) : Observable.<QiNiuToken>error(new Throwable("获取token失败"));
					}
				})
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QiNiuToken>() {
					@Override
					public void call(QiNiuToken qiNiuToken) {
						qiniuTokenListener.getToken(qiNiuToken.uptoken);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e(throwable.getMessage());
						qiniuTokenListener.failed(throwable.getMessage());
					}
				});
	}

	public void requestUpToken(Context context, QiniuTokenListener qiniuTokenListener) {
		requestUpToken(qiniuTokenListener, false);
	}

	/**
	 * 获取七牛的图片上传token，privacy为true时请求参数传"1"
	 *
	 * @return
	 */
	private Observable<BaseModel<QiNiuToken>> getQnUpToken(boolean privacy) {
		return privacy ? mApi.getQnUpToken("1") : mApi.getQnUpToken(null);
	}

	public void upLoadFileWithId(Bitmap mPhotoBitmap, String id, String type, String key, String token) {
		if (mPhotoBitmap != null) {
			try {
				HashMap<String, String> per = new HashMap<String, String>();
				per.put("x:type", type);
				per.put("x:id", id);
				getInstance().upLoadFile(BitmapUtil.compressBitmapWithQulity(mPhotoBitmap, false),
						key, token, per);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void upLoadFileWithId(Bitmap mPhotoBitmap, String id, String type, String token) {
		upLoadFileWithId(mPhotoBitmap, id, type, "task".equals(type) ? createTaskKey(id, 0) : createAvatarKey(), token);
	}

	public void upLoadFileWithId(String mPicFilePath, String id, String type, String key, String token) {
		if (mPicFilePath != null) {
			HashMap<String, String> per = new HashMap<String, String>();
			per.put("x:type", type);
			per.put("x:id", id);
			upLoadFile(mPicFilePath, key, token, per);
		}
	}

	public void setUpImageListener(UpImageListener listener) {
		mUpImageListener = listener;
	}

	/**
	 * 上传图片回调接口
	 */
	public interface UpImageListener {
		void successListener(String key);

		void failedListener(String error);
	}

	public interface QiniuTokenListener {
		void getToken(String uptoken);

		/** No token came, so nothing is uploaded. */
		default void failed(String error) {
		}
	}
}
