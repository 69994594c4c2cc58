/*
 * Shared base for scan result screens. It builds a list whose header shows the product and whose
 * rows are comments, all taken from the starting intent's extras, and it handles the buttons those
 * screens have in common. Subclasses must call initResult from onCreate before using show, rows or
 * any click handler, because those depend on head, bd and the product fields it sets. The agent
 * and shop buttons run PostTask, which posts a form on a background thread. PostTask then passes
 * the parsed JSON to onResult on the main thread, where the URL decides which screen to open and
 * the response is packed into extras.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;
import com.talrero.activity.MainActivity;
import com.talrero.adapter.LoadAdapter;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 扫描结果页的共同部分：商品信息、评论列表、送积分、写评论、代理商、厂商码说明、商家价格列表
 */
public abstract class CaptureResultBase extends Activity {

	/**
	 * This field and the ones below are filled by initResult from the intent; each is null when
	 * its extra is absent.
	 */
	String productId;
	String supperAgentId;
	String barCode;
	String productName;
	String productImage;
	/**
	 * Never null after initResult. An intent without extras gets an empty Bundle, so bd.getString
	 * lookups return null instead of failing on bd itself.
	 */
	Bundle bd;
	/**
	 * The inflated list header; show and rows search for views only inside it, not in the activity
	 * layout.
	 */
	View head;
	/**
	 * Set by webShop or menShop just before posting and read in onResult, which uses whatever
	 * value it holds when the reply arrives.
	 */
	String shopKind;

	/** 设置页面：列表头是商品信息，列表是评论（extras commentKey0..arrayLength-1） */
	void initResult(int layout, int headLayout, String commentKey) {
		// Android requires requestWindowFeature to run before setContentView, so initResult has to
		// run before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		Intent intent = getIntent();
		// Calls getExtras twice and keeps the real Bundle when there is one; comment and row
		// extras are later read from bd.
		bd = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		productId = intent.getStringExtra("productId");
		supperAgentId = intent.getStringExtra("supperAgentId");
		barCode = intent.getStringExtra("barCode");
		productName = intent.getStringExtra("productName");
		productImage = intent.getStringExtra("productImage");

		ListView listView = (ListView) findViewById(R.id.listView1);
		// Inflated with the list as parent but not attached, so it gets list layout params and is
		// added only as a header.
		head = getLayoutInflater().inflate(headLayout, listView, false);
		// The header is added as not selectable, so taps on it do nothing.
		listView.addHeaderView(head, null, false);
		show(R.id.productName, productName);
		show(R.id.barCode, "条形码：" + NullFomat.nullSafeString2(barCode));
		// Only some header layouts contain a score view. It is checked first because show would
		// otherwise get null from findViewById.
		if (head.findViewById(R.id.score) != null) {
			show(R.id.score, "评分：" + count(intent.getStringExtra("score")));
		}
		show(R.id.commentCount, "评论（" + count(intent.getStringExtra("commentCount")) + "）");
		ImageLoader.getInstance().displayImage(productImage, (ImageView) head.findViewById(R.id.productImage));

		// 评论
		List<CommentInfo> comments = new ArrayList<CommentInfo>();
		// arrayLength says how many comment extras exist, each a JSON string under commentKey plus
		// an index. For example, key arrayKey with length 2 reads arrayKey0 and arrayKey1.
		int n = intent.getIntExtra("arrayLength", 0);
		for (int i = 0; i < n; i++) {
			JSONObject c = json(bd.getString(commentKey + i));
			CommentInfo info = new CommentInfo();
			info.setUserName(c.optString("userName"));
			info.setContent(c.optString("content"));
			info.setScoreTime(c.optString("scoreTime"));
			info.setHeadImage(c.optString("headImage"));
			// The score is cut down to an int, so 3.7 becomes 3: three red stars and two gray. A
			// missing score defaults to 0, which gives all gray.
			int score = (int) c.optDouble("score", 0);
			info.setShow01(score >= 1 ? R.drawable.ping_red : R.drawable.ping_gray);
			info.setShow02(score >= 2 ? R.drawable.ping_red : R.drawable.ping_gray);
			info.setShow03(score >= 3 ? R.drawable.ping_red : R.drawable.ping_gray);
			info.setShow04(score >= 4 ? R.drawable.ping_red : R.drawable.ping_gray);
			info.setShow05(score >= 5 ? R.drawable.ping_red : R.drawable.ping_gray);
			JSONArray images = c.optJSONArray("images");
			// A missing images array is checked in the loop condition, so such comments just get
			// no pictures.
			for (int j = 0; images != null && j < images.length(); j++) {
				UserImgs img = new UserImgs();
				img.setUrls(images.get(j).toString());
				info.getImages().add(img);
			}
			comments.add(info);
		}
		// LoadAdapter gets the finished comment list; the header stays above it as position 0.
		listView.setAdapter(new LoadAdapter(comments, this));

		// 扫描赠送的积分
		String points = intent.getStringExtra("presentPoints");
		// The points screen opens only when isSao is the string "true" and presentPoints is
		// non-empty and above 0. The empty check runs first, so parseInt never sees an empty
		// string.
		if ("true".equals(intent.getStringExtra("isSao"))
				&& !"".equals(NullFomat.nullSafeString2(points)) && Integer.parseInt(points) > 0) {
			Intent jifen = new Intent(this, SaoJiFenActivity.class);
			jifen.putExtra("presentPoints", points);
			startActivity(jifen);
		}
	}

	/**
	 * Sets text on a view found inside head, passing it through nullSafeString2. It returns the
	 * view so callers can adjust it further.
	 */
	TextView show(int id, String text) {
		TextView tv = (TextView) head.findViewById(id);
		tv.setText(NullFomat.nullSafeString2(text));
		return tv;
	}

	/** 空值显示为 0 */
	static String count(String s) {
		// After nullSafeString2, an empty result becomes "0". So "" gives "0", while "12" stays
		// "12".
		s = NullFomat.nullSafeString2(s);
		return "".equals(s) ? "0" : s;
	}

	/**
	 * The cast assumes the text is a JSON object; an array or bare value throws
	 * ClassCastException.
	 */
	static JSONObject json(String text) {
		return (JSONObject) new JSONTokener(text).nextValue();
	}

	/** 把 extras key0..n-1 的 JSON 逐条填进 rowLayout，加到 containerId 下 */
	void rows(int containerId, int rowLayout, String key, int n, String[] names, int[] ids) {
		// Fills a container in the header with one inflated row per indexed extra, key0 to
		// key(n-1). names[j] is written into view ids[j], so ids must be at least as long as
		// names.
		ViewGroup container = (ViewGroup) head.findViewById(containerId);
		for (int i = 0; i < n; i++) {
			JSONObject o = json(bd.getString(key + i));
			View row = getLayoutInflater().inflate(rowLayout, container, false);
			for (int j = 0; j < names.length; j++) {
				((TextView) row.findViewById(ids[j])).setText(NullFomat.nullSafeString2(o.optString(names[j])));
			}
			// tuiImage is optional in a row layout; when present it shows the row's productImage.
			ImageView image = (ImageView) row.findViewById(R.id.tuiImage);
			if (image != null) {
				ImageLoader.getInstance().displayImage(o.optString("productImage"), image);
			}
			container.addView(row);
		}
	}

	/** 登录用户的 id，未登录时用本机的随机 id */
	String userId() {
		// When MainActivity.userid is empty, the id stored in the random preferences file is used
		// instead. That stored id is itself empty if it was never saved.
		if (!"".equals(MainActivity.userid)) {
			return MainActivity.userid;
		}
		return getSharedPreferences("random", MODE_PRIVATE).getString("9random", "");
	}

	public void back(View view) {
		finish();
	}

	// 写评论
	public void comment(View view) {
		Intent intent = new Intent(this, SubmitCommentActivity.class);
		intent.putExtra("productId", productId);
		startActivity(intent);
	}

	// 厂商识别代码说明
	public void changShang(View view) {
		startActivity(new Intent(this, ChangShangCodeActivity.class));
	}

	// 总代理
	public void agent(View view) {
		// PostTask reads its arguments as the URL followed by name/value pairs.
		new PostTask().execute(RequestPath.detailsPath, "supperAgentId", supperAgentId);
	}

	// 网店价格
	public void webShop(View view) {
		shopKind = "1";
		// The kind value here matches the shopKind set just above, so onResult forwards the same
		// kind.
		new PostTask().execute(RequestPath.webormenPath, "productId", productId, "kind", "1");
	}

	// 实体店价格
	public void menShop(View view) {
		shopKind = "2";
		new PostTask().execute(RequestPath.webormenPath, "productId", productId, "kind", "2");
	}

	/** 主线程处理返回的 JSON */
	void onResult(String url, JSONObject res) {
		// data is read as a string first. For the agent URL, the literal text "null" means there
		// is no agent.
		String data = res.getString("data");
		// The request URL picks the branch; a reply for any other URL does nothing.
		if (RequestPath.detailsPath.equals(url)) {
			if ("null".equals(data)) {
				Toast.makeText(this, "暂无代理商信息", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject a = json(data);
			Intent intent = new Intent(this, AgentActivity.class);
			intent.putExtra("agentName", a.getString("agentName"));
			intent.putExtra("brandIntroduce", a.getString("brandIntroduce"));
			intent.putExtra("address", a.getString("address"));
			intent.putExtra("chargePersion", a.getString("chargePersion"));
			intent.putExtra("companyPhone", a.getString("companyPhone"));
			intent.putExtra("netAddress", a.getString("netAddress"));
			intent.putExtra("mobilePhone", a.getString("mobilePhone"));
			intent.putExtra("imageAddress", a.getString("imageAddress"));
			intent.putExtra("productId", productId);
			intent.putExtra("kind", "agent");
			startActivity(intent);
		} else if (RequestPath.webormenPath.equals(url)) {
			// For shop prices, data is read again as an array of shops.
			JSONArray shops = res.getJSONArray("data");
			Intent intent = new Intent(this, WebOrMenActivity.class);
			intent.putExtra("kind", shopKind);
			intent.putExtra("productId", productId);
			// Shops are passed as arrayKey0 to arrayKey(n-1) with their count in resArraylen, the
			// same indexed-extras pattern that initResult reads.
			intent.putExtra("resArraylen", shops.length());
			for (int i = 0; i < shops.length(); i++) {
				intent.putExtra("arrayKey" + i, shops.get(i).toString());
			}
			startActivity(intent);
		}
	}

	/** 后台 POST 表单：url, 名, 值, 名, 值… */
	class PostTask extends AsyncTask<String, Integer, JSONObject> {
		String url;

		@Override
		protected JSONObject doInBackground(String... params) {
			// The URL is stored on the task so onPostExecute can pass it to onResult.
			url = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Pairs start at index 1. A trailing name without a value is dropped, so (url, a, 1,
			// b) sends only a=1.
			for (int i = 1; i + 1 < params.length; i += 2) {
				parameters.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse response = hc.execute(request);
				// Non-200 statuses and exceptions both end at the null return below.
				if (response.getStatusLine().getStatusCode() == 200) {
					return JSONObject.fromBean(EntityUtils.toString(response.getEntity(), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject res) {
			super.onPostExecute(res);
			// A null result is dropped without a message, so onResult never receives null.
			if (res != null) {
				onResult(url, res);
			}
		}
	}
}
