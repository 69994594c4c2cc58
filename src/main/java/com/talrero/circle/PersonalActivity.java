/*
 * Shows one user's circle posts as a list that loads more on pull-up, with a profile header above
 * it, and opens a post's detail screen when the post is tapped. initView starts ShowTask, which
 * posts page 1 to the personal-comment endpoint, parses the profile header fields and each post
 * into PersonalPage objects, then builds the adapter and the header view. Later pull-ups run
 * ShowCircleTask, which parses the same kind of response into the mLists buffer and merges it into
 * mList on the UI thread. The activity's String fields are shared state: the tasks write the
 * header fields that getheadView reads, and a tap copies one post into the entry fields and the db
 * bundle before IntentTask fetches that post's data array and starts CircleDetailsActivity with
 * all of them.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.model.PersonalPage;
import com.talrero.model.UserImgs;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

public class PersonalActivity extends Activity{
ListView list;
private PullToRefreshListView mPullRefreshListView;
PersonalAdapter pAdapter;
/**
 * Rows the adapter shows; the adapter is given this same list, so every change here needs
 * notifyDataSetChanged to appear.
 */
List<PersonalPage> mList = new ArrayList<PersonalPage>();
/**
 * Buffer that ShowCircleTask fills off the UI thread; it is cleared before each pull-up request
 * and copied into mList only when that request succeeds.
 */
List<PersonalPage> mLists = new ArrayList<PersonalPage>();
/**
 * Scratch reference to the post being parsed; both tasks reassign it for every entry of infos.
 */
PersonalPage pPage;
/**
 * Next page a pull-up requests; it starts at 2 because initView has already asked for page 1.
 */
int page = 2;
/**
 * Accumulates the liker names of one post and is reset to empty after each post, so names never
 * leak into the next entry.
 */
String zanStr="";
Map<String,String> map;
/**
 * Extras for the detail screen, rebuilt on every tap; the click handler adds url and userid keys
 * and IntentTask adds the array keys.
 */
Bundle db;
/**
 * The tapped post; IntentTask.onPostExecute reads its image and liker counts.
 */
PersonalPage personalPage;
List<String> zanUserId;
private String targetUserId;
/**
 * Intent extra; "noFriend" limits every load to page 1 with three posts.
 */
private String kind;
/**
 * Set by showLoadingDialog and closed by ShowTask in both outcomes.
 */
public LoadingDialog dialog = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);	
	// Android requires window features to be requested before setContentView, so this call must
	// stay first.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.jzj_circle_personal);
	 mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
	 mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只允许上拉加载
	 mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Only sets labels and loads nothing; pull-down is not among the enabled modes
				// here.
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For "noFriend" nothing is paged: page 1 is fetched again with a page size of 3,
				// and its rows replace the list's, so the list keeps showing the same three entries.
				if("noFriend".equals(NullFomat.nullSafeString2(kind))){
					Toast.makeText(PersonalActivity.this, "查看更多，请添加好友", Toast.LENGTH_SHORT).show();
					mLists.clear();
					ShowCircleTask pageTask = new ShowCircleTask();
					pageTask.execute(JzjActivity.userid,"1","3",targetUserId);
				}else{
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
					// Emptying the buffer first means onPostExecute adds only the rows of this one
					// request.
					mLists.clear();
					// the first page failed, so this pull asks for it again
					if(pAdapter==null){
						page=1;
					}
					ShowCircleTask pageTask = new ShowCircleTask();
					// The page string is taken before the increment: with page at 2, page 2 is
					// requested and page becomes 3, and a failure steps it back to 2.
					pageTask.execute(JzjActivity.userid,page+"","10",targetUserId);
					page++; 
				}
				

			}
		});
	 mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the two header rows (pull frame, profile) are no entries
				if(position<2){
					return;
				}
				db = new Bundle();
				// the list has two header rows before the first item
				personalPage = mList.get(position-2);
				// These activity fields are read later by IntentTask.onPostExecute, so they must
				// be set before that task runs.
				headImage = personalPage.getHeadImage();
				entryUserName = personalPage.getUserName();
				time = personalPage.getTime();
				entryContent = personalPage.getContent();
				entryZanList = personalPage.getZanList();
				entryInfoId=personalPage.getInfoId();
				zanUserId = personalPage.getZanUser();
				productImage = personalPage.getProductImage();
				productName = personalPage.getProductName();
				shareDesc = personalPage.getShareDesc();
				shareUrl = personalPage.getShareUrl();
				typeId = personalPage.getTypeId();
				// One key per image URL, url0 to url(n-1); the count extra tells the detail screen
				// n, e.g. three images give url0, url1, url2 and count 3.
				for(int i=0;i<personalPage.getUi().size();i++){
					db.putString("url"+i, personalPage.getUi().get(i).getUrls());
				}
				// Liker ids go in as userid0, userid1 and so on, matched by the userSize extra.
				for(int i=0;i<personalPage.getZanUser().size();i++){
					db.putString("userid"+i, personalPage.getZanUser().get(i));
				}
				// The detail screen opens only after this request finishes, whatever its result.
				IntentTask intentTask = new IntentTask();
				intentTask.execute(entryInfoId,JzjActivity.userid);
			}
		});
	 // kind and targetUserId must be read before initView, which passes targetUserId to the first
	 // request right away.
	 Intent intent=getIntent();
	 kind = intent.getStringExtra("kind");
	 targetUserId = intent.getStringExtra("targetUserId");
	 // Shown before the first load starts; ShowTask dismisses it whether the load succeeds or
	 // fails.
	 showLoadingDialog("正在加载...");
	 initView();
	
}
/**
 * Each call creates a new dialog and replaces the reference, so only the latest one can be
 * dismissed through this field.
 */
public void showLoadingDialog(String s) { 
	dialog = new LoadingDialog(this, s);
	dialog.show();
}
	public void dismissLoadingDialog() {
		// Tolerates being called when no dialog was created or it is already closed.
		if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
	}
public void initView(){
	// Both branches ask for page 1 and differ only in page size, 3 for "noFriend" and 10
	// otherwise.
	if("noFriend".equals(NullFomat.nullSafeString2(kind))){
		ShowTask showTask = new ShowTask();
		showTask.execute(JzjActivity.userid,"1","3",targetUserId);
	}else{
		ShowTask showTask = new ShowTask();
		showTask.execute(JzjActivity.userid,"1","10",targetUserId);
	}
	
}
/**
 * Static scratch arrays shared by both list tasks; files and zanList are reassigned for each post
 * parsed.
 */
public static JSONArray commentList,files,zanList;
/**
 * The m-prefixed fields and uploadBackImage hold the profile header written by the tasks and read
 * by getheadView; the entry-prefixed fields and time hold the tapped post.
 */
String muser,mrename,malias,mheadImage,mbackImage,uploadBackImage,headImage,userName,headImg,entryUserName,infoId,addTime,content,entryContent,entryZanList,time;
String entryInfoId,productImage,productName,typeId,shareDesc,shareUrl;
/**
 * Posts the tapped post's infoId and the current user id to the info endpoint and copies the
 * returned data array into db before starting the detail screen.
 */
class IntentTask extends AsyncTask<String,Integer,String>{
	JSONArray resStr;
	Bundle bd = new Bundle();
	int count=0;
	String username=null;
	String headImg=null;
	String content=null;
	String addTime=null;
	@Override
	protected String doInBackground(String... params) {
		// Parameters arrive in the order infoId, then userId, as execute passes them.
		String infoId = params[0];
		String userId = params[1];
		HttpClient hc = new DefaultHttpClient();
		HttpPost request = new HttpPost(RequestPath.infoIdPath);
		 
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		NameValuePair nid=new BasicNameValuePair("infoId", infoId);
		NameValuePair nuserId=new BasicNameValuePair("userId", userId);
		parameters.add(nid);
		parameters.add(nuserId);
		
		 try {
				HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				
				// Only status 200 is parsed; any other status falls through to "faile".
				if(response.getStatusLine().getStatusCode()==200){
				//	返回状态是正常的
					String res=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					
					JSONTokener commentsParser = new JSONTokener(res);
			    	JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
			    	resStr = jsonObject.getJSONArray("data");
			    	// An empty data array also ends as "faile", leaving no array keys in db.
			    	if(resStr.length()>0){
			    		for(int i=0;i<resStr.length();i++){
			    			// Each element is stored as its JSON text under array0, array1 and so
			    			// on; the counts extra gives how many.
			    			db.putString("array"+i, resStr.get(i).toString());
			    		}
			    		return "success";
			    	}
					
				}
				} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Reached on a non-200 status, on an empty data array, or after a caught I/O or encoding
		// exception.
		return "faile";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Both branches start the same screen with the same extras; the result only shows in
		// counts and in which array keys db holds, since resStr stays null when the request fails
		// before parsing.
		if("success".equals(result)){
			Intent intent = new Intent(PersonalActivity.this,CircleDetailsActivity.class);
			intent.putExtra("userId", targetUserId);
			intent.putExtra("headImage", headImage);
			intent.putExtra("time", time);
			intent.putExtra("content", entryContent);
			intent.putExtra("zanList", entryZanList);
			intent.putExtra("userName", entryUserName);
			intent.putExtra("infoId", entryInfoId);
			intent.putExtra("productImage", productImage);
			intent.putExtra("productName", productName);
			intent.putExtra("shareDesc", shareDesc);
			intent.putExtra("shareUrl", shareUrl);
			intent.putExtra("typeId", typeId);
			intent.putExtra("count",personalPage.getUi().size());
			intent.putExtra("counts", resStr == null ? 0 : resStr.length());
			intent.putExtra("userSize", personalPage.getZanUser().size());
			intent.putExtras(db);
			startActivity(intent);
		}else{
			Intent intent = new Intent(PersonalActivity.this,CircleDetailsActivity.class);
			intent.putExtra("userId", targetUserId);
			intent.putExtra("headImage", headImage);
			intent.putExtra("time", time);
			intent.putExtra("content", entryContent);
			intent.putExtra("zanList", entryZanList);
			intent.putExtra("userName", entryUserName);
			intent.putExtra("infoId", entryInfoId);
			intent.putExtra("productImage", productImage);
			intent.putExtra("productName", productName);
			intent.putExtra("shareDesc", shareDesc);
			intent.putExtra("shareUrl", shareUrl);
			intent.putExtra("typeId", typeId);
			intent.putExtra("count",personalPage.getUi().size());
			intent.putExtra("counts", resStr == null ? 0 : resStr.length());
			intent.putExtra("userSize", personalPage.getZanUser().size());
			intent.putExtras(db);
			startActivity(intent);
		}
		
	}
	
}
/**
 * Loads one more page for a pull-up; it parses exactly as ShowTask does but collects posts into
 * mLists so that onPostExecute can merge them.
 */
class ShowCircleTask extends AsyncTask<String,Integer,String>{
	JSONObject resStr=null;
	Bundle bd = new Bundle();
	int count=0;
	String username=null;
	String rename=null;
	String alias=null;
	String userId=null;
	String backImageId=null;
	String zanuserId="";
	String typeId="";
	String productImage="";
	String productName="";
	String shareDesc="";
	String shareUrl="";
	@Override
	protected String doInBackground(String... params) {
		String userid = params[0];
		String page = params[1];
		String pageSize = params[2];
		String targetUserId = params[3];
		HttpClient hc = new DefaultHttpClient();
		// Same endpoint and parameters as ShowTask, here with the page and size the pull-up
		// handler chose.
		HttpPost request = new HttpPost(RequestPath.personalCommentnew);
		 
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		NameValuePair nid=new BasicNameValuePair("userId", userid);
		NameValuePair npage=new BasicNameValuePair("page", page);
		NameValuePair npageSize=new BasicNameValuePair("pageSize", pageSize);
		NameValuePair ntargetUserId=new BasicNameValuePair("targetUserId", targetUserId);
		parameters.add(nid);
		parameters.add(npage);
		parameters.add(npageSize);
		parameters.add(ntargetUserId);
		 try {
				HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				
				if(response.getStatusLine().getStatusCode()==200){
				//	返回状态是正常的
					String res=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					JSONTokener commentsParser = new JSONTokener(res);
			    	JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
			    	
			    	// Each page overwrites the header fields, but uploadBackImage is not read
			    	// here, so it keeps whatever ShowTask stored.
			    	resStr = jsonObject.getJSONObject("data");
			    	JSONObject json = resStr.getJSONObject("userHeadResult");
			    	muser = json.getString("userName");
			    	mheadImage = json.getString("headImg");
			    	malias = json.getString("alias");
			    	mrename = json.getString("reName");
			    	mbackImage = json.getString("backImageId");
			    	
			    	JSONArray infos = resStr.getJSONArray("infos");
			    	
			    	if(infos.length()>0){
			    		for(int i = 0;i<infos.length();i++){
			    			pPage = new PersonalPage();
				    		JSONObject jsonObject2=(JSONObject) new JSONTokener(infos.get(i).toString()).nextValue();
				    		userId =  jsonObject2.getString("userId");
				    		pPage.setUserId(userId);
				    		headImg = jsonObject2.getString("headImg");
				    		pPage.setHeadImage(headImg);
				    		rename = jsonObject2.getString("reName");
				    		rename = NullFomat.nullSafeString2(rename);
				    		userName = jsonObject2.getString("userName");
				    		userName = NullFomat.nullSafeString2(userName);
				    		alias = jsonObject2.getString("alias");
				    		alias = NullFomat.nullSafeString2(alias);
				    		// Display name priority is reName, then alias, then userName; when all
				    		// three are empty no name is set on the post.
				    		if(!"".equals(rename)){
				    			pPage.setUserName(rename);
				    		}else if(!"".equals(alias)){
				    			pPage.setUserName(alias);
				    		}else if(!"".equals(userName)){
				    			pPage.setUserName(userName);
				    	
				    		}
				    		content = jsonObject2.getString("infoContent");
				    		pPage.setContent(content);
				    		 addTime = jsonObject2.getString("addTime");
				    		// addTime is read as epoch milliseconds and shown as two-digit month
				    		// and day, without the year.
				    		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd");
				    		String date = sdf.format(new Date(Long.parseLong(addTime)));
				    		pPage.setTime(date);
				    		
				    		infoId = jsonObject2.getString("infoId");
				    		pPage.setInfoId(infoId);
				    		backImageId = jsonObject2.getString("backImageId");
				    		pPage.setBackImageId(backImageId);
				    		typeId = jsonObject2.getString("typeId");
				    		pPage.setTypeId(typeId);
				    		// typeId picks which extra fields are read: 1 takes the first file as
				    		// its image, 2 and 5 read productImage with share fields, 4 adds
				    		// productName, 0 collects every file as an image, and any other value
				    		// reads none.
				    		if("1".equals(NullFomat.nullSafeString2(typeId))){
				    			files = jsonObject2.getJSONArray("files");
				    			pPage.setProductImage(files.get(0).toString());
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}else if("2".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}else if("4".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			productName = jsonObject2.getString("productName");
				    			pPage.setProductName(productName);
				    			
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			// When shareDesc is empty, the post's own content is used as its
				    			// description.
				    			if(!"".equals(NullFomat.nullSafeString2(shareDesc))){
				    				pPage.setShareDesc(shareDesc);
				    			}else{
				    				pPage.setShareDesc(content);
				    			}
				    			
				    		}else if("0".equals(NullFomat.nullSafeString2(typeId))){
				    			files = jsonObject2.getJSONArray("files");
				    			 // Only type 0 posts fill the image list, which the click handler
				    			 // turns into url keys.
				    			 for(int p=0;p<files.length();p++){
				    				 UserImgs m = new UserImgs();
				    				 m.setUrls(files.get(p).toString());
				    				 pPage.getUi().add(m);
				    			 }
				    		}else if("5".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}
				    		
				    		// For two likers, one with reName A and one with only userName B,
				    		// zanStr grows to "A,B," and the trailing comma is then cut to "A,B".
				    		zanList = jsonObject2.getJSONArray("zanList");
				    		if(zanList.length()>0){
				    			for(int j=0;j<zanList.length();j++){
				    				JSONObject json01 = (JSONObject) new JSONTokener(zanList.get(j).toString()).nextValue();
				    				zanuserId = json01.getString("userId");
				    				username = json01.getString("userName");
				    				username = NullFomat.nullSafeString2(username);
				    				rename = json01.getString("reName");
				    				rename = NullFomat.nullSafeString2(rename);
				    				alias = json01.getString("alias");
				    				alias = NullFomat.nullSafeString2(alias);
				    				
				    				if(!"".equals(rename)){
				    					zanStr += rename+",";
				    				}else if(!"".equals(alias)){
				    					zanStr += alias+",";
				    				}else if(!"".equals(username)){
				    					zanStr += username+",";
				    				}
				    				pPage.getZanUser().add(zanuserId);
				    				
				    			}
				    			// likers without any name add none
				    			if(zanStr.length()>0){
					    			zanStr = zanStr.substring(0, zanStr.length()-1);
				    			}
				    			// Here the liker string is set only for posts that have likers,
				    			// unlike ShowTask, which sets it for every post.
				    			pPage.setZanList(zanStr);
				    			zanStr="";
				    			
				    			
				    		}
				    		mLists.add(pPage);
			    		}
			    	
			    	}else{
			    		// An empty infos array still counts as success: nothing is added, and page
			    		// stays advanced, so the next pull asks for the page after it.
			    		return "success";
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
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		 if("success".equals(result)){
			 // the "noFriend" reload's rows replace the list's
			 if("noFriend".equals(NullFomat.nullSafeString2(kind))){
				 mList.clear();
			 }
				//取得原有的数据更新状态
			 mList.addAll(mLists);
			 // the first page failed: the list is set up here as ShowTask does
			 if(pAdapter==null){
				 pAdapter = new PersonalAdapter(PersonalActivity.this);
				 pAdapter.setData(mList);
				 list = mPullRefreshListView.getRefreshableView();
				 list.addHeaderView(getheadView());
				 list.setAdapter(pAdapter);
			 }
			 // Runs on the UI thread, after mList has received the new rows.
			 pAdapter.notifyDataSetChanged();
			 mPullRefreshListView.onRefreshComplete();
				
		}else{
			// The page was not added, so the next pull-up asks for it again.
			page--;
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(PersonalActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
}
/**
 * First load, started from initView; it parses straight into mList, reads uploadBackImage too, and
 * builds the adapter and the profile header.
 */
class ShowTask extends AsyncTask<String,Integer,String>{
	JSONObject resStr=null;
	Bundle bd = new Bundle();
	int count=0;
	String username=null;
	String rename=null;
	String alias=null;
	String userId=null;
	String backImageId=null;
	String zanuserId="";
	String typeId="";
	String productImage="";
	String productName="";
	String shareDesc="";
	String shareUrl="";
	@Override
	protected String doInBackground(String... params) {
		String userid = params[0];
		String page = params[1];
		String pageSize = params[2];
		String targetUserId = params[3];
		HttpClient hc = new DefaultHttpClient();
		HttpPost request = new HttpPost(RequestPath.personalCommentnew);
		 
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		NameValuePair nid=new BasicNameValuePair("userId", userid);
		NameValuePair npage=new BasicNameValuePair("page", page);
		NameValuePair npageSize=new BasicNameValuePair("pageSize", pageSize);
		NameValuePair ntargetUserId=new BasicNameValuePair("targetUserId", targetUserId);
		parameters.add(nid);
		parameters.add(npage);
		parameters.add(npageSize);
		parameters.add(ntargetUserId);
		 try {
				HttpEntity entity=new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				
				if(response.getStatusLine().getStatusCode()==200){
				//	返回状态是正常的
					String res=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					
					JSONTokener commentsParser = new JSONTokener(res);
			    	JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
			    	
			    	resStr = jsonObject.getJSONObject("data");
			    	JSONObject json = resStr.getJSONObject("userHeadResult");
			    	muser = json.getString("userName");
			    	mheadImage = json.getString("headImg");
			    	malias = json.getString("alias");
			    	mrename = json.getString("reName");
			    	mbackImage = json.getString("backImageId");
			    	// Only this task reads the uploaded background; getheadView prefers it over
			    	// the numbered background.
			    	uploadBackImage = json.getString("uploadBackImage");
			    	JSONArray infos = resStr.getJSONArray("infos");
			    	
			    	if(infos.length()>0){
			    		for(int i = 0;i<infos.length();i++){
			    			pPage = new PersonalPage();
				    		JSONObject jsonObject2=(JSONObject) new JSONTokener(infos.get(i).toString()).nextValue();
				    		userId =  jsonObject2.getString("userId");
				    		pPage.setUserId(userId);
				    		headImg = jsonObject2.getString("headImg");
				    		pPage.setHeadImage(headImg);
				    		rename = jsonObject2.getString("reName");
				    		rename = NullFomat.nullSafeString2(rename);
				    		userName = jsonObject2.getString("userName");
				    		userName = NullFomat.nullSafeString2(userName);
				    		alias = jsonObject2.getString("alias");
				    		alias = NullFomat.nullSafeString2(alias);
				    		if(!"".equals(rename)){
				    			pPage.setUserName(rename);
				    		}else if(!"".equals(alias)){
				    			pPage.setUserName(alias);
				    		}else if(!"".equals(userName)){
				    			pPage.setUserName(userName);
				    		}
				    		content = jsonObject2.getString("infoContent");
				    		pPage.setContent(content);
				    		addTime = jsonObject2.getString("addTime");
				    		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd");
				    		String date = sdf.format(new Date(Long.parseLong(addTime)));
				    		
				    		pPage.setTime(date);
				    		
				    		infoId = jsonObject2.getString("infoId");
				    		pPage.setInfoId(infoId);
				    		backImageId = jsonObject2.getString("backImageId");
				    		pPage.setBackImageId(backImageId);
				    		typeId = jsonObject2.getString("typeId");
				    		pPage.setTypeId(typeId);
				    		if("1".equals(NullFomat.nullSafeString2(typeId))){
				    			files = jsonObject2.getJSONArray("files");
				    			pPage.setProductImage(files.get(0).toString());
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}else if("2".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}else if("4".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			productName = jsonObject2.getString("productName");
				    			pPage.setProductName(productName);
				    			
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			if(!"".equals(NullFomat.nullSafeString2(shareDesc))){
				    				pPage.setShareDesc(shareDesc);
				    			}else{
				    				pPage.setShareDesc(content);
				    			}
				    			
				    		}else if("0".equals(NullFomat.nullSafeString2(typeId))){
				    			files = jsonObject2.getJSONArray("files");
				    			 for(int p=0;p<files.length();p++){
				    				 UserImgs m = new UserImgs();
				    				 m.setUrls(files.get(p).toString());
				    				 pPage.getUi().add(m);
				    			 }
				    		}else if("5".equals(NullFomat.nullSafeString2(typeId))){
				    			productImage = jsonObject2.getString("productImage");
				    			pPage.setProductImage(productImage);
				    			shareDesc = jsonObject2.getString("shareDesc");
				    			pPage.setShareDesc(shareDesc);
				    			shareUrl = jsonObject2.getString("shareUrl");
				    			pPage.setShareUrl(shareUrl);
				    		}
				    		zanList = jsonObject2.getJSONArray("zanList");
				    		if(zanList.length()>0){
				    			for(int j=0;j<zanList.length();j++){
				    				JSONObject json01 = (JSONObject) new JSONTokener(zanList.get(j).toString()).nextValue();
				    				zanuserId = json01.getString("userId");
				    				username = json01.getString("userName");
				    				username = NullFomat.nullSafeString2(username);
				    				rename = json01.getString("reName");
				    				rename = NullFomat.nullSafeString2(rename);
				    				alias = json01.getString("alias");
				    				alias = NullFomat.nullSafeString2(alias);
				    				
				    				if(!"".equals(rename)){
				    					zanStr += rename+",";
				    				}else if(!"".equals(alias)){
				    					zanStr += alias+",";
				    				}else if(!"".equals(username)){
				    					zanStr += username+",";
				    				}
				    				pPage.getZanUser().add(zanuserId);
				    				
				    			}
				    			// likers without any name add none
				    			if(zanStr.length()>0){
					    			zanStr = zanStr.substring(0, zanStr.length()-1);
				    			}
				    		}
			    			// Set for every post, so a post without likers gets an empty liker
			    			// string.
			    			pPage.setZanList(zanStr);
			    			zanStr="";
				    		// Appends straight to mList, which has no adapter attached yet while
				    		// this first load runs.
				    		mList.add(pPage);
			    		}
			    	
			    	}else{
			    		// An empty first page still builds the adapter and header, with no rows
			    		// below them.
			    		return "success";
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
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		 if("success".equals(result)){
			// The adapter exists only after a successful first load; on failure pAdapter stays
			// null, so the next pull-up resets page to 1 and ShowCircleTask builds the list
			// instead.
			pAdapter = new PersonalAdapter(PersonalActivity.this);
			pAdapter.setData(mList);
			   list = mPullRefreshListView.getRefreshableView();
			   // The header is built here because getheadView reads the profile fields this task
			   // has just parsed.
			   list.addHeaderView(getheadView());
			   list.setAdapter(pAdapter);
			   dismissLoadingDialog();
		}else{
			dismissLoadingDialog();
		}
		
		
	}
	
}
/**
 * Inflates the profile header from the fields the last list task stored; it adds no listeners and
 * returns a new view on each call.
 */
private View getheadView(){
	View view = LayoutInflater.from(this).inflate(R.layout.jzj_circle_head, null);
	TextView nameView = (TextView) view.findViewById(R.id.textView1);
	// Same priority as post names: reName, then alias, then the plain user name, which is used
	// even when it is empty.
	if(!"".equals(NullFomat.nullSafeString2(mrename))){
		nameView.setText(mrename);
	}else if(!"".equals(NullFomat.nullSafeString2(malias))){
		nameView.setText(malias);
	}else{
		nameView.setText(muser);
	}
	ImageView avatarView = (ImageView) view.findViewById(R.id.profile_image);
	ImageView title_bg = (ImageView) view.findViewById(R.id.title_bg);
	// An uploaded background URL wins; otherwise a numbered background picks a bundled image, and
	// with neither the layout's own image stays.
	if(!"".equals(NullFomat.nullSafeString2(uploadBackImage))){
		ImageLoader.getInstance().displayImage(uploadBackImage, title_bg);
	}else if(!"".equals(NullFomat.nullSafeString2(mbackImage))){
		// The number is one-based: "3" selects imags[2].
		int id = Integer.parseInt(mbackImage);
		title_bg.setImageResource(ImageChick.imags[id-1]);
	}
	// The avatar loads asynchronously through the shared ImageLoader instance.
	ImageLoader.getInstance().displayImage(mheadImage, avatarView);

	return view;
}
/**
 * Opens the card of the album's owner, targetUserId; an empty id falls back to the current
 * user's own id.
 */
public void openPersonal(View view){
	// The flag is set on the static field and also sent as an extra, so the next screen can read
	// it either way.
	JzjActivity.isCircle = true;
	Intent intent = new Intent(this,SimpleMessageActivity.class);
	intent.putExtra("userId", JzjActivity.userid);
	String user = targetUserId;
	user = NullFomat.nullSafeString2(user);
	if("".equals(user)){
		intent.putExtra("targetUserId",JzjActivity.userid );
	}else{
		intent.putExtra("targetUserId", targetUserId);
	}
	intent.putExtra("isCircle", JzjActivity.isCircle);
	startActivity(intent);
}
/**
 * Closes this screen and returns to the one below it.
 */
public void back(View view){
	finish();
}
}
