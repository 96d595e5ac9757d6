/*
 * Checks a remote XML config for a newer build of the app, asks the user whether to update,
 * downloads the package and launches the system installer. checkUpdate resets shared state and
 * queues a Volley GET. checkProduct parses the reply and compares version codes, then posts
 * CHECK_FINISHED to mHandler, which passes one of the three result codes to every registered
 * UIListener. After that the caller may call showNoticeDialog. From there an optional mirror
 * chooser leads to DownloadApkThread, which streams the file and posts progress and finish
 * messages back to the same handler, ending in installApk. Fields such as mDownloadUri,
 * mDownloadUriPos, mCancelUpdate, mSavePath and mSaveName are shared between the Volley callback,
 * the download thread and the UI thread.
 */
package com.ralberex.edu.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.AnyvLog;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.utils.RequestManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AnyvUpdateManager
{
	/**
	 * Receives CHECK_RESULT_FAILED, CHECK_RESULT_NO_NEW or CHECK_RESULT_NEW through mHandler, so
	 * it runs on the Looper of the thread that built this manager.
	 */
	public interface UIListener {
		public void checkFinished(int result);
	}
	public final static int CHECK_RESULT_FAILED = 0;
	public final static int CHECK_RESULT_NO_NEW = 1;
	public final static int CHECK_RESULT_NEW = 2;
	/**
	 * Created on the first regUIListener call.
	 */
	protected ArrayList<UIListener> mUIListeners;
	
	private UpdateDialog mUpdateDialog;
	private ProgressDialog mDownloadDialog;
	/**
	 * Progress in kilobytes, written by the download thread and read by the handler when it gets a
	 * DOWNLOAD message.
	 */
	private int mDownloadCount = 0;
	/**
	 * These what-codes share mHandler with CHECK_FINISHED, so all four values must stay distinct.
	 */
	private final static int DOWNLOAD = 0;
	private final static int DOWNLOAD_AGAIN = 1;
	private final static int DOWNLOAD_FINISH = 2;
	/**
	 * Set by the download dialog's cancel button and tested by the download loop after each chunk
	 * is written.
	 */
	private boolean mCancelUpdate = false;
	/**
	 * Index into mDownloadUri chosen in the mirror dialog; checkUpdate resets it to 0.
	 */
	private int mDownloadUriPos = 0;
	private Context mContext = null;
	/**
	 * getNewProduct returns the product element whose name child equals this value.
	 */
	private final static String PRODUCT_NAME = "AnyvEdu";
	private static String TAG = "UpdateWindow ";
	private static final int CHECK_FINISHED = 3;
	private static AnyvUpdateManager mUpdateManager;
	/**
	 * Filled in document order by parseProduct from each download tag.
	 */
	private List<String> mDownloadUri;
	private String mConfigUri;
	private static final String DEFAULT_CONFIG_URI = "http://203.0.113.10:9090/sm/download/android_update.xml";
	
	//for alert xml
	private static final String NODE_PRODUCT   = "name";
	private static final String NODE_VER_NAME  = "verName";
	private static final String NODE_VER_CODE  = "verCode";
	private static final String NODE_REMARKS   = "remarks";
	private static final String NODE_DOWNLOAD  = "download";
	private static final String NODE_SAVE_PATH = "savePath";
	private static final String NODE_SAVE_NAME = "saveName";
	private String mVerCode;
	private String mVersion;
	private String mSavePath;
	private String mSaveName;
	private String mRemarks;
	private String mProduct;
	
	public AnyvUpdateManager(Context context)
	{
		mContext = context;
		mDownloadUri = new ArrayList<String>();
		// A JVM system property, if set, replaces the built-in config address.
		mConfigUri = System.getProperty("anyv.update.uri", DEFAULT_CONFIG_URI);
	}
	public void regUIListener(UIListener listener) {
		if (mUIListeners == null) {
			mUIListeners = new ArrayList<UIListener>();
		}
		mUIListeners.add(listener);
	}
	public void unRegUIListener(UIListener listener) {
		if (mUIListeners != null) {
			mUIListeners.remove(listener);
		}
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.ralberex.edu", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AnyvLog.e(TAG, "getVerName" + e.getMessage());
		}
		return verName;
	}
	
	/**
	 * The deleted file is the one whose name installApk saved in preferences. The request is
	 * tagged with this manager so cancelCheck can cancel it.
	 */
	public void checkUpdate() {
        synchronized (this) {
			mCancelUpdate = false;
			mDownloadUriPos = 0;
			mDownloadUri.clear();
			// getFileStreamPath looks in the app's internal files directory, so only a copy saved
			// there is removed.
			File file = mContext.getFileStreamPath(PreferenceUtil.getAPKFileName());
			if (file.exists()) {
				file.delete();
			}
			executeRequest(new MyStringRequest(mConfigUri, responseListener(), errorListener()));
		}
	}

	public void cancelCheck(){
		RequestManager.getInstance().cancelAll(this);
		// Also drops a queued CHECK_FINISHED message, so listeners get no result from a check that
		// was already cancelled.
		mHandler.removeMessages(CHECK_FINISHED);
	}
	// 通知对话框
	public void showNoticeDialog(){
		// The dialog is built once and reused; "later" clears the field, so the next call builds
		// it again.
		if (mUpdateDialog == null) {
			mUpdateDialog = new UpdateDialog(mContext, R.style.dialog_exit_tyle);
			mUpdateDialog.setTitle(R.string.update);
			mUpdateDialog.setLeftBtn(R.string.soft_update_now, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mUpdateDialog.cancel();
					//show download uri list
					if (mDownloadUri.size() > 1) {
						showDownloadUriDialog();
					}else{
						showDownloadDialog();
					}
				}
			});
			mUpdateDialog.setRightBtn(R.string.soft_update_later, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mUpdateDialog.cancel();
					mUpdateDialog = null;
				}
			});
		}
		String format = mContext.getString(R.string.version);
		// Name and version are joined with no separator, so name "AnyvEdu" and verName "2.1" fill
		// the format with "AnyvEdu2.1".
		mUpdateDialog.setVersion(String.format(format, mProduct+mVersion));
		mUpdateDialog.setContent(mRemarks);
		mUpdateDialog.show();
	}

	private void showDownloadUriDialog(){
		// setSingleChoiceItems needs a CharSequence array. Item 0 starts checked, and tapping any
		// item starts that download at once.
		CharSequence[] downloadUri = new CharSequence[mDownloadUri.size()];
		for(int i=0; i<mDownloadUri.size(); i++){
			downloadUri[i] = mDownloadUri.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
		.setTitle(R.string.download_title)
		.setSingleChoiceItems(downloadUri, 0,
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				mDownloadUriPos = which;
				showDownloadDialog();
			}
		})
		.setCancelable(false);
		AlertDialog adlg = builder.create();
		adlg.show();
	}
	
	// 下载对话框
	private void showDownloadDialog(){
		// A new progress dialog is built for each download. The back key cannot close it, so only
		// its button (mClickListener) stops the download.
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setTitle(R.string.soft_update_updating);
		mDownloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mContext.getString(R.string.soft_update_cancel), mClickListener);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * Decodes the body with the platform default charset rather than any charset in the response
	 * headers, while still using those headers for caching.
	 */
	protected class MyStringRequest extends StringRequest {
		
		public MyStringRequest(String url,
				Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			super(Method.GET, url, listener, errorListener);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
		}
	}
	
	protected void executeRequest(Request<?> request) {
		RequestManager.getInstance().addRequest(request, this);
	}
	
	protected Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, such as a timeout or an HTTP error, is reported as
				// CHECK_RESULT_FAILED.
				checkFailed();
			}
		};
	}
	
	private void checkFailed(){
		Message msg = new Message();
		msg.what = CHECK_FINISHED;
		msg.arg1 = CHECK_RESULT_FAILED;
		mHandler.sendMessage(msg);
	}
	
	private Response.Listener<String> responseListener(){
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// A parse failure makes parseProduct return null, so the map lookup throws. A
					// non-numeric verCode throws NumberFormatException. Both are reported as a
					// failed check.
					checkProduct(response);
				} catch (Exception e) {
					checkFailed();
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the manager, so it carries both download
	 * and check results back to that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the shared counter when the message is handled, so it may already be ahead of
			// the value at the time of posting.
			case DOWNLOAD:
				// 设置进度条
				mDownloadDialog.setProgress(mDownloadCount);
				break;
			case DOWNLOAD_AGAIN:
				downloadApk();
			    break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			case CHECK_FINISHED:
				int size = mUIListeners.size();
				for (int i=0; i<size; i++) {
					mUIListeners.get(i).checkFinished(msg.arg1);
				}
                break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new DownloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				String uri = mDownloadUri.get(mDownloadUriPos);
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				// 设置超时时间
				int timeoutConnection = 5000;
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// 获取远程连接
				HttpGet httpget = new HttpGet(uri);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				// The cast applies before the division, so 3,500,000 bytes gives a maximum of 3417
				// KB, and an unknown length of -1 gives 0.
				int kl = (int) length/1024;
				is = entity.getContent();
				mDownloadDialog.setMax(kl);
				mDownloadDialog.setProgress(0);
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					// On mounted external storage the path and name come from the XML. mkdir
					// creates only the last directory level.
					File apkDir = new File(mSavePath);
					if (!apkDir.exists()) {
						apkDir.mkdir();
					}

					File apkFile = new File(mSavePath, mSaveName);
					// 输出流
					fos = new FileOutputStream(apkFile);
				} else {
					// Readable by the package installer, and writable by this app alone.
					fos = mContext.openFileOutput(mSaveName,Context.MODE_WORLD_READABLE);
				}
				// 读取byte
				int count = 0;
				// Each pass reads up to 1 KB and posts a progress update. A read of 0 or -1 posts
				// DOWNLOAD_FINISH and ends the loop. A cancel ends it after the current write
				// without posting finish.
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// 当前进度
					mDownloadCount = count / 1024;
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					if (numread <= 0) {
						// 下载完成 通知安装
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!mCancelUpdate);// 点击取消就停止下载.

				// Runs only when the loop ends without an exception. The null-checked closes below
				// also cover the exception path.
				fos.close();
				is.close();
				httpget.abort();
				mDownloadDialog.dismiss();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try{
				if(is!=null){
					is.close();
				}
				if(fos!=null){
					fos.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载对话框取消监听器
	 */
	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
		// Sets only the flag; the download thread notices it after writing its current chunk.
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mCancelUpdate = true;
		}
	};
	
    /**
     * Streams the XML with a pull parser and treats every start tag except Product and Root as a
     * text-only leaf. Download text is appended to mDownloadUri, and other tags are keyed by name,
     * so a repeated tag keeps its last value. Any parse error, including a leaf that contains
     * child elements, returns null.
     */
    private HashMap<String, String> parseProduct(String xml) {
		HashMap<String, String> products = new HashMap<String, String>();
		try {
			ByteArrayInputStream xmlStr = new ByteArrayInputStream(
					xml.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// The string is turned into bytes with the platform default charset but parsed as
			// UTF-8.
			parser.setInput(xmlStr, "UTF-8");
			int event = parser.getEventType(); // 产生第一个事件
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:
					if (!parser.getName().equals("Product") &&
						!parser.getName().equals("Root")	)
					{
						if (parser.getName().equals(NODE_DOWNLOAD)) {
							mDownloadUri.add(parser.nextText());
						}else {
							products.put(parser.getName(), parser.nextText());
						}						
					}
					break;
				}
		    	event = parser.next(); // 下一个事件触发
			}
		} catch (Exception e) {
			Log.e(TAG, "解析xml数据出错：" + e.toString());
			return null;
		}
		return products;
	}

    /**
     * Example: a server verCode of 12 against an installed versionCode of 11 gives
     * CHECK_RESULT_NEW, while 11 gives CHECK_RESULT_NO_NEW. If the installed code cannot be read,
     * it is -1, so any non-negative server code counts as newer. Save path, name, remarks and
     * product name are stored only in the newer case.
     */
    private void checkProduct(String config) throws Exception{
		HashMap<String, String> product = parseProduct(config);
		mVerCode = product.get(NODE_VER_CODE);
		if (mVerCode == null)
		{
			// A config with no verCode element is treated as a failed check.
			checkFailed();
		} 
		else 
		{
			mVersion = product.get(NODE_VER_NAME);
			//取服务器软件版本号
			int nVerCode = Integer.parseInt(mVerCode);
			//将服务器版本和当前程序的版本进行比较
			Message msg = new Message();
			msg.what = CHECK_FINISHED;
			if (nVerCode > getVerCode(mContext)) 
			{
				mSavePath = product.get(NODE_SAVE_PATH);
				mSaveName = product.get(NODE_SAVE_NAME);
				mRemarks  = product.get(NODE_REMARKS);
				mProduct  = product.get(NODE_PRODUCT);
				msg.arg1 = CHECK_RESULT_NEW;
			} else {
				msg.arg1 = CHECK_RESULT_NO_NEW;
			}
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
		}

	}
    
	/**
	 * A DOM-based lookup that treats each element child of the root as a product. It returns the
	 * first one whose name matches PRODUCT_NAME. The map and mDownloadUri are cleared at every
	 * child node, whitespace text included, so with no match the result reflects only the last
	 * child.
	 */
	private HashMap<String, String> getNewProduct(InputStream inStream)
			throws ParserConfigurationException, SAXException, IOException {
		HashMap<String, String> products = new HashMap<String, String>();

		// 实例化一个文档构建器工厂
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

		// 通过文档构建器工厂获取一个文档构建器
		DocumentBuilder dombuilder = domfac.newDocumentBuilder();

		// 通过文档通过文档构建器构建一个文档实例
		Document doc = dombuilder.parse(inStream);

		// 获取XML文件根节点
		Element root = doc.getDocumentElement();

		// 获得所有子节点
		NodeList items = root.getChildNodes();
		if (items != null) {
			// 遍历子节点
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i); // product节点
				products.clear();
				mDownloadUri.clear();
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					// 获取product节点的子节点 如：<name>aaa</name>
					Node subNode = item.getFirstChild();
					while (null != subNode) {
						if (subNode.getNodeType() == Node.ELEMENT_NODE) {
							Log.e(TAG,"node name ="+subNode.getNodeName());
							// Matches any tag name that is a suffix of "download", such as
							// "download" or "load".
							if (NODE_DOWNLOAD.endsWith(subNode.getNodeName()))
							{
								mDownloadUri.add(subNode.getFirstChild().getNodeValue());
							}
							else
							{
								// 获得产品的级别名称
								String key = subNode.getNodeName();
								// 获得产品的级别值
								String value = subNode.getFirstChild()
										.getNodeValue();
								products.put(key, value);
							}
							
						}
						subNode = subNode.getNextSibling();
					}
					if (PRODUCT_NAME.equals(products.get(NODE_PRODUCT))) {
						return products;
					}
				}
			}
		}
		return products;
	}
	
	/**
	 * Checks the storage state again to find the same location the download thread chose, and
	 * returns quietly if nothing is there. Saving the name lets the next checkUpdate delete this
	 * file. The view intent carries a file URI with the package-archive MIME type.
	 */
	private void installApk() {
		File apkfile;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            apkfile = new File(mSavePath, mSaveName);
        } else {
            apkfile = mContext.getFileStreamPath(mSaveName);
        }
        
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		PreferenceUtil.setAPKFileName(mSaveName);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 获取软件版本号
	 */
	private static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.ralberex.edu", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AnyvLog.e(TAG, "getVerCode" + e.getMessage());
		}
		return verCode;
	}
}
