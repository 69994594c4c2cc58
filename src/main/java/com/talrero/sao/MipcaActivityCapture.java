/*
 * Runs a barcode and QR scanner screen that reads codes either from the live camera preview or
 * from a picked gallery image, and routes the decoded text by its format. Camera results arrive in
 * handleDecode; gallery images are decoded in onActivityResult with a MultiFormatReader that
 * initMulti builds beforehand. QR add-friend links start a background request whose outcome
 * returns through resultHandler. Other QR codes open DbarCodeActivity, CODE_128 opens a web
 * lookup, and other barcodes start MyTask (price) or MyTaskTrue (authenticity) according to the
 * kind extra. Camera setup waits for the preview surface, so initCamera runs from onResume or
 * surfaceCreated, whichever sees the surface first, and onPause stops the handler before it closes
 * the camera.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.express.LoadingDialog;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.sao.zxing.camera.CameraManager;
import com.talrero.sao.zxing.decoding.CaptureActivityHandler;
import com.talrero.sao.zxing.decoding.DecodeFormatManager;
import com.talrero.sao.zxing.decoding.InactivityTimer;
import com.talrero.sao.zxing.read.BitmapLuminanceSource;
import com.talrero.sao.zxing.view.ViewfinderView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.IntegerUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 这个activity打开相机，在后台线程做常规的扫描；它绘制了一个取景器的矩形和相应的文本，
 * 以及一个表面扫描视线。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	/**
	 * Drives preview decoding; it stays null until initCamera runs and is set back to null in
	 * onPause, so each resume gets a fresh one.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Both this field and characterSet are only ever set to null in this class, and are passed
	 * that way to CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode, which both skips building the
	 * player and silences the beep.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Set true on every resume and never cleared, so each camera decode vibrates for
	 * VIBRATE_DURATION milliseconds.
	 */
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	private Camera.Parameters parameters = null;
	/**
	 * Torch state flag: true means the torch is off and the next tap on lightLayout turns it on.
	 */
	public boolean kaiguan = true;

	private ImageView image = null;
	private TextView tv = null;
	/**
	 * kind "1" means a price lookup and "2" an authenticity lookup; it sets the title and picks
	 * which task a barcode starts. prince and city pass through unchanged to the requests and to
	 * InputBarCodeActivity.
	 */
	private String kind = null;
	private String prince = null;
	private String city = null;
	SharedPreferences sp = null;
	/**
	 * Static, so the last decoded text is shared by every instance of this activity; the tasks'
	 * onPostExecute read it back for the barCode extra.
	 */
	private static String resultString = null;

	private LinearLayout lightLayout;
	private LinearLayout inputBarCode;
	private LinearLayout imageBarCode;
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_capture);
		// userId starts as the stored value under this key, or empty; it is the fallback user id
		// sent to the lookups when MainActivity.userid is empty.
		sp = getSharedPreferences("random", MODE_PRIVATE);
		userId = sp.getString("9random", "");
		// Must run before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		// Notified on each decode and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);

		lightLayout = (LinearLayout) this.findViewById(R.id.include2)
				.findViewById(R.id.lightLayout);

		inputBarCode = (LinearLayout) this.findViewById(R.id.include2)
				.findViewById(R.id.inputBarCode);
		imageBarCode = (LinearLayout) this.findViewById(R.id.include2)
				.findViewById(R.id.imageBarCode);

		image = (ImageView) lightLayout.findViewById(R.id.imageView1);
		tv = (TextView) lightLayout.findViewById(R.id.textView2);

		lightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Works on the static CameraManager.camera directly; the parameters are read again
				// on every tap, so other settings made elsewhere are kept.
				parameters = CameraManager.camera.getParameters();
				if (kaiguan) {
					// imageView上切换图片
					image.setImageResource(R.drawable.sao_light_on);
					tv.setText("闪光灯开");
					tv.setTextColor(Color.parseColor("#e35122"));
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					CameraManager.camera.setParameters(parameters);
					// The preview is restarted after switching the torch on, while the off branch
					// only applies the parameters.
					CameraManager.camera.startPreview();

					kaiguan = false;
				} else {
					// imageView上切换图片
					image.setImageResource(R.drawable.sao_light_off);
					tv.setText("闪光灯关");
					tv.setTextColor(Color.parseColor("#b9b8b7"));
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					CameraManager.camera.setParameters(parameters);

					kaiguan = true;
				}
			}
		});
		inputBarCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the same kind, prince and city to manual entry and finishes the scanner,
				// so going back does not return here.
				Intent intent = new Intent(MipcaActivityCapture.this,
						InputBarCodeActivity.class);
				intent.putExtra("kind", kind);
				intent.putExtra("prince", prince);
				intent.putExtra("city", city);
				startActivity(intent);
				finish();

			}
		});

		imageBarCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initMulti must run before the picker opens, because onActivityResult decodes
				// with multiFormatReader, which is only created there.
				initMulti();
				Intent intent2 = new Intent();
				intent2.setType("image/*");
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent2, 1);// 调用android的图库

			}
		});

		title = (TextView) findViewById(R.id.include1).findViewById(
				R.id.textView1);
		// 取出intent中的所有数据
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		// Any other kind leaves the layout's default title.
		if ("1".equals(kind)) {
			title.setText("扫一扫查价格");
		} else if ("2".equals(kind)) {
			title.setText("扫一扫查真伪");
		}
		prince = intent.getStringExtra("prince");
		city = intent.getStringExtra("city");

	}

	/** 返回图片数据，提出条码 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick from the request above is handled; a cancelled pick is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// SD卡是否存在
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage the pick is dropped with only a log line.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the MediaStore DATA column,
			// taking the first row.
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			try {
				// Decodes in one pass on the UI thread with the hints from initMulti; unlike
				// handleDecode there is no beep, no loading dialog, no add-friend check and no
				// CODE_128 branch.
				Bitmap barcodeBitmap = Bimp.revitionImageSize(img_path);
				BinaryBitmap binaryBitmap = new BinaryBitmap(
						new HybridBinarizer(new BitmapLuminanceSource(
								barcodeBitmap)));

				Result result = multiFormatReader
						.decodeWithState(binaryBitmap);
				resultString = result.getText().toString();
				mBarcodeFormat = result.getBarcodeFormat().toString();
				if (mBarcodeFormat.equals(QR_CODE)) {// 二维码
					// QR images are also saved through FileUtils under a fixed name before
					// DbarCodeActivity opens.
					FileUtils.saveBitmap(barcodeBitmap, "abcdefg");
					Intent intent = new Intent(MipcaActivityCapture.this,
							DbarCodeActivity.class);
					intent.putExtra("result", resultString);
					startActivity(intent);
					finish();
				} else {// 条形码
					// Barcodes go to the lookup task chosen by kind, with a from value equal to
					// kind.
					if ("1".equals(kind)) {
						MyTask mt = new MyTask();
						if ("".equals(MainActivity.userid)) {
							mt.execute(resultString, prince, city, userId, "1");
						} else {
							mt.execute(resultString, prince, city,
									MainActivity.userid, "1");
						}
					} else if ("2".equals(kind)) {
						MyTaskTrue mt = new MyTaskTrue();
						if ("".equals(MainActivity.userid)) {
							mt.execute(resultString, prince, city, userId, "2");
						} else {
							mt.execute(resultString, prince, city,
									MainActivity.userid, "2");
						}
					}
				}

			} catch (NotFoundException e) {
				// An image with no readable code, or one that fails to load, only prints a trace,
				// and the scanner stays open.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public void initMulti() {
		// Builds a fresh reader on each gallery pick.
		multiFormatReader = new MultiFormatReader();

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
				2);
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		// The local vector is new and empty and shadows the field, so this branch always runs and
		// the hints always list the 1D, QR and Data Matrix formats.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiFormatReader.setHints(hints);

	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera opens now; otherwise surfaceCreated calls
		// initCamera once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// This type is ignored on API 11 and later, where the platform sets it by itself.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the beep player only when playBeep is true and none exists yet.
		initBeepSound();
		vibrate = true;
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode loop before the camera is closed, and drops the handler so that
		// initCamera builds a new one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Takes each decoded camera result: it beeps, vibrates and shows the loading dialog, then
	 * routes by format. An empty text only shows a toast.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = result.getText();

		showLoadingDialog("正在加载...");

		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {

			mBarcodeFormat = result.getBarcodeFormat().toString();
			if (mBarcodeFormat.equals(QR_CODE)) {// 二维码
				// For add-friend links, after the prefix and "targetUserId=" are removed, the text
				// is read as six encoded characters, then "&targetUserIdAddCount=" and one final
				// character. For "bcdefg&targetUserIdAddCount=2" the target id becomes "bcdefg"
				// and the count "2".
				if (resultString
						.startsWith("http://m.scanapp.example/jzj/scanAddFriend?")) {
					// 扫一扫加好友
					resultString = resultString.replace(
							"http://m.scanapp.example/jzj/scanAddFriend?"
									+ "targetUserId=", "");
					// The userId field now holds the encoded signed-in id, replacing the stored
					// fallback value for the rest of this activity.
					userId = jiaMi(MainActivity.userid);// 用户的userid加密过的userid
					// This is the number of padding digits jiaMi prepends: id "42" gives 6 - 2 =
					// 4, which is sent as userIdAdd.
					int count = 6 - MainActivity.userid.length();// 用户的userid对6位长度的补位情况
					targetUserId = resultString.replace("&"
							+ "targetUserIdAddCount=", "").substring(0, 6);// 截取掉加密过的目标用户的userid
																			// （去除不需要的字符串）
					userIdAdd = count + "";
					targetUserIdAddCount = resultString.replace(
							resultString.substring(0,
									resultString.length() - 1), "");// 存储补位数字

					// The request runs on a plain thread and reports back through resultHandler,
					// which also closes the dialog.
					new Thread(addFriendTask).start();
				} else {
					Intent intent = new Intent(MipcaActivityCapture.this,
							DbarCodeActivity.class);
					intent.putExtra("result", resultString);
					startActivity(intent);
					finish();
				}
			} else if (mBarcodeFormat.equals(CODE_128)) {
				// CODE_128 text is appended to a fixed web query and opened by whatever app
				// handles the view intent.
				Uri uri = Uri
						.parse("http://m.kuaidi100.com/result.jsp?com=kuayue&nu="
								+ resultString);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
			} else {// 条形码
				// Other formats start the lookup task for kind, with the userId field as the
				// fallback when no one is signed in.
				if ("1".equals(kind)) {
					MyTask mt = new MyTask();
					if ("".equals(MainActivity.userid)) {
						mt.execute(resultString, prince, city, userId, "1");
					} else {
						mt.execute(resultString, prince, city,
								MainActivity.userid, "1");
					}
				} else if ("2".equals(kind)) {
					MyTaskTrue mt = new MyTaskTrue();
					if ("".equals(MainActivity.userid)) {
						mt.execute(resultString, prince, city, userId, "1");
					} else {
						mt.execute(resultString, prince, city,
								MainActivity.userid, "1");
					}
				}
			}
		}
	}

	/**
	 * Price lookup. The params are the code, province, city, user id and from value, in that
	 * order; doInBackground fills the fields from the reply, and onPostExecute reads them on the
	 * UI thread to pick a result screen.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String barCode = null;
		String score = null;

		JSONArray comments = null;
		JSONArray recommendProducts = null;
		Bundle bd = new Bundle();
		String useridres = null;
		String presentPoints = null;

		@Override
		protected String doInBackground(String... params) {
			String result = params[0];
			String prince = params[1];
			String city = params[2];
			useridres = params[3];
			String from = params[4];

			// The form fields are sent UTF-8 encoded.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair barCodeNvp = new BasicNameValuePair("barCode", result);
			BasicNameValuePair provinceNvp = new BasicNameValuePair("provinceName",
					prince);
			BasicNameValuePair cityNvp = new BasicNameValuePair("cityName", city);
			BasicNameValuePair fromNvp = new BasicNameValuePair("from", from);
			parameters.add(barCodeNvp);
			parameters.add(provinceNvp);
			parameters.add(cityNvp);
			parameters.add(fromNvp);
			parameters.add(new BasicNameValuePair("userId", useridres));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any 200 reply counts as success, even one whose data is "null"; other status
				// codes and I/O errors give "faile".
				if (response.getStatusLine().getStatusCode() == 200) {

					jsonRes = JSONObject.fromBean(EntityUtils.toString(
							response.getEntity(), "UTF-8"));
					// data holds the product as JSON text, and the literal string "null" marks an
					// unknown code.
					resStr = jsonRes.getString("data");

					if (!"null".equals(resStr)) {

						JSONTokener commentsParser = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) commentsParser
								.nextValue();
						// 普通价格
						storePrice = jsonObject.getString("storePrice");
						// 推荐价
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						// 商品名字
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject
								.getString("expensiveCount");
						// 评论数
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						presentPoints = jsonObject.getString("presentPoints");

						comments = jsonObject.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							// Each comment is stored as JSON text under arrayKey0, arrayKey1 and
							// so on, and arrayLength tells the result screen how many to read.
							bd.putString("arrayKey" + i, comments.get(i)
									.toString());
						}

						// Recommendations are read only when either price is "null", and are
						// stored under tuiKey0 and up; the no-price screen reads their count as
						// tuiLength.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i, recommendProducts
										.get(i).toString());
							}
						}

					}
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新界面
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// 进行一些UI操作
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// A "null" data value opens the no-product screen. A missing store price, or a
				// missing shop price with a known barcode, opens the no-price screen with
				// recommendations. Anything else opens the full price screen. For example,
				// storePrice "9.9", shopPrice "null" and barCode "690123" go to the no-price
				// screen.
				if ("null".equals(resStr)) {
					Intent intent = new Intent(MipcaActivityCapture.this,
							CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", resultString);
					startActivity(intent);
				} else if ("null".equals(storePrice)
						|| ("null".equals(shopPrice) && !"null".equals(barCode))) {
					// result页带推荐商品的
					Intent intent = new Intent(MipcaActivityCapture.this,
							CaptureResultNoPriceActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("barCode", resultString);
					intent.putExtra("productName", productName);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("tuiLength", recommendProducts.length());
					intent.putExtra("score", score);
					intent.putExtra("isSao", "true");
					intent.putExtras(bd);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MipcaActivityCapture.this,
							CaptureResultAllActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", resultString);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtras(bd);
					intent.putExtra("isSao", "true");
					// result页不带推荐商品的
					startActivity(intent);
				}
				// The scanner closes after any result screen opens.
				dismissLoadingDialog();
				finish();
			} else {
				// A network error or a non-200 reply ends the dialog and says so.
				dismissLoadingDialog();
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// 要在UI线程中调用
			super.onPreExecute();
		}
	}

	/**
	 * Authenticity lookup, taking the same parameter order and handling the reply the same way as
	 * MyTask but against RequestPath.truepath; distinguishMethodCount decides whether methods or
	 * recommendations are read.
	 */
	class MyTaskTrue extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String productName = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		JSONArray recommendProducts = null;
		JSONArray distinguishMethods = null;
		String falseRecognitionMethod = null;
		String score = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String falseUsefulCount = null;
		String falseUnKnowCount = null;
		String falseUnUsefulCount = null;

		String officePhone = null;
		String antiFakePhone = null;
		String reportPhone = null;
		String commentCount = null;
		JSONArray comments = null;
		Bundle bd = new Bundle();
		int count = 0;
		String presentPoints = null;

		@Override
		protected String doInBackground(String... params) {
			String result = params[0];
			String prince = params[1];
			String city = params[2];
			String userid = params[3];
			String from = params[4];

			HttpClient hc = new DefaultHttpClient();
			HttpPost requestTrue = new HttpPost(RequestPath.truepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair barCodeNvp = new BasicNameValuePair("barCode", result);
			BasicNameValuePair provinceNvp = new BasicNameValuePair("provinceName",
					prince);
			BasicNameValuePair cityNvp = new BasicNameValuePair("cityName", city);
			BasicNameValuePair fromNvp = new BasicNameValuePair("from", from);
			parameters.add(barCodeNvp);
			parameters.add(provinceNvp);
			parameters.add(cityNvp);
			parameters.add(fromNvp);
			parameters.add(new BasicNameValuePair("userId", userid));
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				requestTrue.setEntity(entity);
				HttpResponse response = hc.execute(requestTrue);
				if (response.getStatusLine().getStatusCode() == 200) {
					jsonRes = JSONObject.fromBean(EntityUtils.toString(
							response.getEntity(), "UTF-8"));
					resStr = jsonRes.getString("data");
					if (!"null".equals(resStr)) {

						JSONTokener commentsParser = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) commentsParser
								.nextValue();
						productName = jsonObject.getString("productName");
						productImage = jsonObject.getString("productImage");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						falseRecognitionMethod = jsonObject
								.getString("falseRecognitionMethod");

						officePhone = jsonObject.getString("officePhone");
						antiFakePhone = jsonObject.getString("antiFakePhone");
						reportPhone = jsonObject.getString("reportPhone");

						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						commentCount = jsonObject.getString("commentCount");
						expensiveCount = jsonObject
								.getString("expensiveCount");
						presentPoints = jsonObject.getString("presentPoints");
						falseUsefulCount = jsonObject
								.getString("falseUsefulCount");
						falseUnKnowCount = jsonObject
								.getString("falseUnKnowCount");
						falseUnUsefulCount = jsonObject
								.getString("falseUnUsefulCount");
						// The count arrives as text and is parsed; above zero the methods go under
						// arrayKey keys, otherwise the recommendations go under productKey keys.
						count = Integer.parseInt(jsonObject
								.getString("distinguishMethodCount"));
						if (count > 0) {
							distinguishMethods = jsonObject
									.getJSONArray("distinguishMethods");
							for (int i = 0; i < distinguishMethods.length(); i++) {
								bd.putString("arrayKey" + i,
										distinguishMethods.get(i).toString());
							}
						} else {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("productKey" + i,
										recommendProducts.get(i).toString());
							}
						}

						// Comments are always read, under comment0, comment1 and so on.
						comments = jsonObject.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							bd.putString("comment" + i, comments.get(i)
									.toString());
						}

					}
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新界面
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// 进行一些UI操作
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// count stays 0 when data was "null", so that case falls to the else branch, where
				// resStr separates no product from a product without methods.
				if (count > 0) {
					// 有验证方法，有沟通内容
					Intent intent = new Intent(MipcaActivityCapture.this,
							CaptureResultTrueAllActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("score", score);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("officePhone", officePhone);
					intent.putExtra("antiFakePhone", antiFakePhone);
					intent.putExtra("reportPhone", reportPhone);
					intent.putExtra("falseRecognitionMethod",
							falseRecognitionMethod);
					intent.putExtra("barCode", resultString);
					intent.putExtra("presentPoints", presentPoints);
					// The count extra is the method array length here, but the recommendation
					// array length in the else branch.
					intent.putExtra("count", distinguishMethods.length());
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("isSao", "true");
					intent.putExtra("falseUsefulCount", falseUsefulCount);
					intent.putExtra("falseUnKnowCount", falseUnKnowCount);
					intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);
					intent.putExtras(bd);
					startActivity(intent);
				} else {
					if ("null".equals(resStr)) {
						Intent intent = new Intent(MipcaActivityCapture.this,
								CaptureResultNoTrueActivity.class);
						intent.putExtra("barCode", resultString);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MipcaActivityCapture.this,
								CaptureResultTrueNoMethodActivity.class);
						intent.putExtra("productName", productName);
						intent.putExtra("productImage", productImage);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("barCode", resultString);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("presentPoints", presentPoints);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("count", recommendProducts.length());
						intent.putExtra("isSao", "true");
						intent.putExtra("falseUsefulCount", falseUsefulCount);
						intent.putExtra("falseUnKnowCount", falseUnKnowCount);
						intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);
						intent.putExtras(bd);
						startActivity(intent);
					}
				}
				dismissLoadingDialog();
				finish();
			} else {
				// A network error or a non-200 reply ends the dialog and says so.
				dismissLoadingDialog();
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// 要在UI线程中调用
			super.onPreExecute();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the driver cannot open, the method returns without a handler, so no frames are
			// decoded until the next resume.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is reused; onPause clears it, so each resume gets a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback fires again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera directly.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null while paused, or if the camera failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// One player is reused for all beeps; if loading the raw sound fails, the player is
		// dropped and beeps are skipped.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			// start on a prepared player plays from its current position, which beepListener
			// rewinds after each play.
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * Holds the string form of the last decoded format, compared with the two constants below.
	 */
	String mBarcodeFormat;
	final String QR_CODE = "QR_CODE";
	final String CODE_128 = "CODE_128";
	/**
	 * Created by initMulti and used only for gallery images.
	 */
	MultiFormatReader multiFormatReader;
	public LoadingDialog dialog = null;

	public void backToJcc(View v) {
		finish();
	}

	public void showLoadingDialog(String dialogStr) {
		// A new dialog is made on each call; dismissLoadingDialog only closes the latest one, and
		// does nothing if none is showing.
		dialog = new LoadingDialog(MipcaActivityCapture.this, dialogStr);
		dialog.show();
	}

	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	String targetUserId;// 目标用户的id
	String userIdAdd;// 用户的id，不足位数，补齐
	String targetUserIdAddCount;// 保存补位的数字
	String userId;// 用户userid加密过的userid
	String friendUserId;
	/**
	 * Passed to uploadSubmit as its list argument; nothing in this class adds to it.
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * 扫一扫添加好友
	 */
	Runnable addFriendTask = new Runnable() {

		@Override
		public void run() {
			// Sends the encoded own id, the encoded target id and both padding counts prepared in
			// handleDecode.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);// 用户的id
			map.put("targetUserId", targetUserId);// 目标用户id
			map.put("userIdAddCount", userIdAdd);// 用户userid的补位情况
			map.put("targetUserIdAddCount", targetUserIdAddCount);// 目标用户userId的补位情况

			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.saoAddFriPath, map, list);
				Log.i("TTT", "result:" + result);
				// 解析结果并判断是否添加成功
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String res = jsonObject.getString("data");
				String success = jsonObject.getString("success");

				JSONTokener commentsP = new JSONTokener(res);
				JSONObject json = (JSONObject) commentsP.nextValue();
				// The returned id is read before success is checked, so a reply without a data
				// object lands in the catch block and reports failure.
				friendUserId = json.getString("userId");// 目标用户的userid
				if ("true".equals(success)) {
					// 跳转到聊天界面
					Message msg = new Message();
					// arg1 1 opens the chat and 2 shows the failure toast; the message goes
					// through resultHandler because this code runs off the UI thread.
					msg.arg1 = 1;
					resultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					resultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request or a reply without its fields also ends the dialog with the failure toast.
				Message msg = new Message();
				msg.arg1 = 2;
				resultHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 结果的处理器
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Made with no looper argument while the activity is being built, so it handles
			// messages on the main thread, where starting activities and showing toasts are
			// allowed.
			if (msg.arg1 == 1) {
				Intent intent = new Intent(MipcaActivityCapture.this,
						SimpleMessageActivity.class);
				// Opens the chat with the plain signed-in id, not the encoded one, and with the id
				// the server returned.
				intent.putExtra("userId", MainActivity.userid);// 用户Id
				intent.putExtra("targetUserId", friendUserId);// 目标用户Id
				startActivity(intent);
				dismissLoadingDialog();// 关闭dialog
				finish();
			} else {
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试",
						Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();// 关闭dialog
			}
		}

	};

	/**
	 * 给用户userid加密并补位
	 * 
	 * @param value
	 * @return
	 */
	public static String jiaMi(String value) {
		// Pads ids shorter than six characters by putting IntegerUtil.getRandomInteger(true, n) in
		// front, where n is the missing count, then maps each digit to a letter. Ids of six or
		// more characters are only mapped.
		String jiaMiResult = null;
		if (value.length() < 6) {
			// Inside this check weiShu is 1 to 6, so case 0 never runs, and the default handles 6,
			// which is an empty id replaced by the six-count call alone.
			int weiShu = 6 - value.length();// 0表示6位，1表示5位，2表示4位，3表示3位，4表示2位，5表示1位
			switch (weiShu) {
			case 0:
				break;
			case 1:
				value = IntegerUtil.getRandomInteger(true, 1) + value;
				break;
			case 2:
				value = IntegerUtil.getRandomInteger(true, 2) + value;
				break;
			case 3:
				value = IntegerUtil.getRandomInteger(true, 3) + value;
				break;
			case 4:
				value = IntegerUtil.getRandomInteger(true, 4) + value;
				break;
			case 5:
				value = IntegerUtil.getRandomInteger(true, 5) + value;
				break;
			default:
				value = IntegerUtil.getRandomInteger(true, 6);
				break;
			}
		}
		// Every character must be a digit, or Integer.valueOf in randomInt2String throws
		// NumberFormatException.
		jiaMiResult = randomInt2String(value);
		return jiaMiResult;
	}

	/**
	 * 将数字串逐位转换为字母
	 */
	public static String randomInt2String(String old) {
		// Example: "705142" becomes "hafbec", one letter per digit.
		String strResult = "";
		for (int i = 1; i <= old.length(); i++) {
			String ss = int2String(Integer.valueOf(old.substring(i - 1, i)));
			strResult += ss;
		}
		return strResult;
	}

	/**
	 * 数字变字母
	 * 
	 * @param i
	 * @return
	 */
	public static String int2String(int i) {
		String ss = "";
		// The digits 0 to 9 map to "a" to "j"; any other value leaves the empty string.
		switch (i) {
		case 0:
			ss = "a";
			break;
		case 1:
			ss = "b";
			break;
		case 2:
			ss = "c";
			break;
		case 3:
			ss = "d";
			break;
		case 4:
			ss = "e";
			break;
		case 5:
			ss = "f";
			break;
		case 6:
			ss = "g";
			break;
		case 7:
			ss = "h";
			break;
		case 8:
			ss = "i";
			break;
		case 9:
			ss = "j";
			break;

		}
		return ss;
	}
}
