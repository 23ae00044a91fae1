/*
 * Screen for composing or editing one diary entry: a title, a privacy switch, an optional category
 * and a rich content list of text, image, line and video items built through the inherited
 * rich-editor helpers. onCreate computes the day index and starts a SaveDiaryThread. When the
 * intent extra "update" is "true", the entry is fetched and rendered through loadByUpdate,
 * initServer and initLocal. The calendar popup and the draft popup can also load an entry. submit
 * validates the content and runs SubmitTask, which uploads local files and fills the shared map
 * field; an edit is then posted to apiDiary/updateDiary, while a new entry goes on to
 * DiaryPreviewActivity with that map as extras, possibly after DiaryAddNextActivity. All child
 * screens use request code 100, so onActivityResult picks its branch by result code.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseRichActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.daybook.diary.view.SelectBottomTypeView;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.activity.daybook.view.CalendarPop;
import com.lorrorix.kingsuper.activity.daybook.view.DiaryImageView;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.activity.dynamic.model.DynamicImageModel;
import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.activity.util.video.SetVideoCoverActivity;
import com.lorrorix.kingsuper.model.DiaryLocalModel;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.service.DiaryLocalModelService;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PathUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.UploadProgressListener;
import com.lorrorix.kingsuper.view.SwitchButton;
import com.google.gson.Gson;
import com.hyq.hm.gifencoder.GifExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;

/**
 * Editor state lives in fields so the asynchronous HTTP callbacks, SubmitTask and onActivityResult
 * all read and write the same title, list, map and update data.
 */
public class DiaryAddActivity extends BaseRichActivity{

	LinearLayout contentValueList;

	SwitchButton switchButton;

	EditText txtDiaryTitle;
	/**
	 * Comes from getIntentData(); it must hold "studyAbroadTime" in epoch milliseconds, because
	 * Long.parseLong in onCreate throws without it, and it also supplies "daybookId" for the
	 * calendar query.
	 */
	Map<String, String> daybook = null;
	/**
	 * When it is non-null and non-empty, SubmitTask calls updateDiary instead of finishing as a
	 * new entry, and onPostExecute closes the screen with RESULT_CODE_ADD_SUCCESS.
	 */
	Map<String, String> updateData = null;//如果是修改，那么传入此参数

	long diaryDayIndex = 0;//日记所在天数

	/**
	 * Set from the "orderData" extra or from a DiaryAddNextActivity result; a non-empty order id
	 * adds "orderData" to the preview extras and routes a new entry through DiaryAddNextActivity.
	 */
	Order order = null;
	Map<String, String> orderData;

	/**
	 * Set both after a successful edit and when DiaryPreviewActivity.RESULT_CODE_RELEASE_OK comes
	 * back.
	 */
	public static final int RESULT_CODE_ADD_SUCCESS = 324223344;
	boolean isUpdate = false;

	/**
	 * Date string chosen in the calendar, sent as the "date" filter when the entry for that day is
	 * loaded.
	 */
	String currentDate = "";
	CalendarPop pop = null;
	/**
	 * Draft being edited; set by initLocal(DiaryLocalModel) or created by getLocalModel, and when
	 * it has a local id that draft is deleted after a successful submit.
	 */
	DiaryLocalModel currentLocalModel;
	SaveDiaryThread saveDiaryThread;
	/**
	 * Category map picked in SelectBottomTypeView; only its "stId" is sent on submit, and a null
	 * or empty map sends no category.
	 */
	Map<String, String> type;
	/**
	 * Tags of images already on the server, filled by loadByUpdate and matched by image URL in
	 * getSmdTagJsonMap so unchanged images keep their tags on resubmit.
	 */
	List<ImgTag> serverTagList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_book_diary_add);

		daybook = getIntentData();

		// An absent or empty order map leaves order null, which skips every order-specific step
		// later.
		orderData = ToolUtil.jsonToMap(getIntent().getStringExtra("orderData"));
		if (orderData != null && orderData.size() > 0) {
			order = new Order(orderData);
		}

		// Whole days between the daybook start and now; for example a start 10.5 days ago shows
		// 10.
		diaryDayIndex = daysBetween(Long.parseLong(daybook.get("studyAbroadTime")), System.currentTimeMillis());

		setTextView(R.id.txtDiaryDayIndex, "" + diaryDayIndex);
		setTextView(R.id.txtCreateTime, ToolUtil.getCurrentTime("yyyy/MM/dd"));

		txtDiaryTitle = (EditText) findViewById(R.id.txtDiaryTitle);

		contentValueList = (LinearLayout) findViewById(R.id.contentValueList);

		// Clears the list before init installs the placeholder hint, so the editor starts with
		// only that hint.
		contentValueList.removeAllViews();
		init(contentValueList, "今天发生了什么，快来记录一下吧~");

		switchButton = (SwitchButton) findViewById(R.id.switchButton);
		// Starts unchecked; a checked switch maps to isPrivate "0" and an unchecked one to "1",
		// here and in getLocalModel and SubmitTask.
		switchButton.setChecked(false);

		// Each save callback shows the local-save tip and hides it again 1000 ms later through a
		// Handler created when onSaved runs.
		saveDiaryThread = new SaveDiaryThread(this, new SaveDiaryThread.OnSaveListener() {

			@Override
			public void onSaved() {
				findViewById(R.id.contentLocalSaveTip).setVisibility(View.VISIBLE);
				new Handler(){
					@Override
					public void handleMessage(Message msg) {
						findViewById(R.id.contentLocalSaveTip).setVisibility(View.GONE);
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
		});
		// Started once; onBackPressed, finish and onDestroy each call onDestory on it and ignore
		// any exception.
		saveDiaryThread.start();

		String update = getIntent().getStringExtra("update");
		// Only the exact string "true" enables edit mode; the entry is then found by the "smdId"
		// extra.
		if (update != null && update.equals("true")) {
			Map<String, String> map = new HashMap<>();
			map.put("userId", getCurrentUserId());
			map.put("smdId", getIntent().getStringExtra("smdId"));

			HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在加载日记信息...") {
				@Override
				public void onResult(ActionResult actionResult) {
					if (actionResult.isSuccess()) {
						if (actionResult.getMapList() == null || actionResult.getMapList().size() <= 0) {
							showToast("没有查询到日记信息!");
							return;
						}
						// The first map result is the entry itself, and loadByUpdate then loads
						// its image tags before rendering.
						updateData = actionResult.getMapList();
						loadByUpdate();
					}else {
						showToast(actionResult.getMessage());
					}
				}
			});
		}
	}


	/**
	 * Loads an existing entry for a day picked in the calendar; dates the popup does not flag are
	 * ignored and the popup stays open.
	 */
	public void showCalendar(View view){
		pop = new CalendarPop(DiaryAddActivity.this, daybook, new CalendarPop.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int dayOfMonth, String date, Date date1) {
				if (pop.hasFlag(date1)) {
					pop.hide();
					currentDate = date;
					//请求当前日记
					Map<String, String> map = new HashMap<>();
					// Asks for the first page of this daybook's entries for the chosen date with
					// videoFlag "false"; only the first result is used.
					map.put("pageSize", SysConstant.PAGE_LIMIT);
					map.put("pageNum", "1");
					map.put("daybookId", daybook.get("daybookId"));
					map.put("userId", getCurrentUserId());
					map.put("asc", "2");
					map.put("date", currentDate);
					map.put("videoFlag", "false");
					HttpUtil.doPost("apiDiary/selectDiaryByDaybookId", map, new OnHttpResultListener("正在加载日记信息...") {
						@Override
						public void onResult(ActionResult actionResult) {
							if (actionResult.isSuccess()) {
								if (actionResult.getResultList() == null || actionResult.getResultList().size() <= 0) {
									showToast("没有查询到日记信息!");
									return;
								}
								updateData = actionResult.getResultList().get(0);
								loadByUpdate();
							}else {
								showToast(actionResult.getMessage());
							}
						}
					});
				}
			}
		});
		pop.show(view);
	}

	/**
	 * Fetches the tag relations of updateData's smdId and groups them by image URL into
	 * DynamicImageModel objects appended to the inherited modelList. For example, three tags on
	 * one URL give one model with three tags. initServer then runs even when the request fails, so
	 * the entry still renders, only without tags.
	 */
	private void loadByUpdate(){
		isUpdate = true;

		Map<String, String> map = new HashMap<>();
		map.put("smdId", updateData.get("smdId"));
		map.put("userId", getCurrentUserId());
		HttpUtil.doPost("apiMyDynamic/findDynamicImgRelationBySmdId", map, new OnHttpResultListener("正在获取日记信息...") {
			@Override
			public void onResult(ActionResult actionResult) {
				if (actionResult.isSuccess()) {
					Map<String, DynamicImageModel> tagMap = new HashMap<>();
					for (Map<String, String> map1 : actionResult.getResultList()) {
						ImgTag imgTag = new ImgTag(map1);
						serverTagList.add(imgTag);
						DynamicImageModel imageModel = tagMap.get(imgTag.getImgUrl());
						if (imageModel == null) {
							imageModel = new DynamicImageModel();
							tagMap.put(imgTag.getImgUrl(), imageModel);
							modelList.add(imageModel);
						}

						imageModel.oldImagePath = imgTag.getImgUrl();
						imageModel.imagePath = imgTag.getImgUrl();
						// A tag that toLocalTag cannot convert is skipped, and its image model is
						// kept.
						try {
							imageModel.tagList.add(imgTag.toLocalTag());
						}catch (Exception e){

						}
					}
				}

				isUpdate = true;
				initServer();
			}
		});
	}

	/**
	 * Edit mode hides the draft button and relabels submit to "保存", then rebuilds the editor from
	 * updateData's "diaryDetails" JSON. A null or empty list still sets the title, switch and
	 * date.
	 */
	private void initServer(){
		findViewById(R.id.btnCaoGao).setVisibility(View.GONE);
		setTextView(R.id.btnSubmit, "保存");
		contentValueList.removeAllViews();
		init(contentValueList, "今天发生了什么，快来记录一下吧~");

		List<DiaryItemModel> valueList1 = new ArrayList<>();
		List<Map<String, String>> maps = ToolUtil.jsonToList(updateData.get("diaryDetails"));
		if (maps != null && maps.size() > 0) {
			for (Map<String, String> map : maps) {
				DiaryItemModel model = new DiaryItemModel(map);
				valueList1.add(model);
			}
		}

		String isPrivate = updateData.get("isPrivate");
		// An isPrivate of "0" checks the switch, and createTime is reformatted to yyyy/MM/dd for
		// display.
		initLocal(valueList1, updateData.get("diaryTitle"), isPrivate != null && isPrivate.equals("0") ? true : false, ToolUtil.getTime("yyyy/MM/dd", updateData.get("createTime")));
	}

	/**
	 * Opens a saved draft; keeping it in currentLocalModel lets a successful submit delete it, and
	 * getIsPrivate must not return null here.
	 */
	private void initLocal(DiaryLocalModel localModel){
		contentValueList.removeAllViews();
		init(contentValueList, "今天发生了什么，快来记录一下吧~");

		List<DiaryItemModel> valueList1 = new ArrayList<>();
		List<Map<String, String>> maps = ToolUtil.jsonToList(localModel.getData());
		for (Map<String, String> map : maps) {
			DiaryItemModel model = new DiaryItemModel(map);
			valueList1.add(model);
		}

		currentLocalModel = localModel;

		initLocal(valueList1, localModel.getTitle(), localModel.getIsPrivate().equals("0") ? true : false, localModel.getCreateTime());
	}

	/**
	 * Shared renderer for server and draft data. The day index uses updateData's "studyAbroadTime"
	 * when present and the daybook's otherwise. Items are added in list order by type, and unknown
	 * types are skipped.
	 */
	private void initLocal(List<DiaryItemModel> valueList1, String title, boolean isPrivate, String createTime){
		if (ToolUtil.stringNotNull(createTime)) {
			setTextView(R.id.txtCreateTime, createTime);
		}

		if (updateData != null && ToolUtil.stringNotNull(updateData.get("studyAbroadTime"))) {
			diaryDayIndex = daysBetween(Long.parseLong(updateData.get("studyAbroadTime")), System.currentTimeMillis());
		}else {
			diaryDayIndex = daysBetween(Long.parseLong(daybook.get("studyAbroadTime")), System.currentTimeMillis());
			setTextView(R.id.txtDiaryDayIndex, "" + diaryDayIndex);
		}
		setTextView(R.id.txtDiaryDayIndex, "" + diaryDayIndex);
		switchButton.setChecked(isPrivate);
		txtDiaryTitle.setText(title);

		for (DiaryItemModel model : valueList1) {
			if (model.getType().equals("image")) {
				DiaryImageView view;
				// A local file path wins over the server URL, so a draft whose image was never
				// uploaded still shows it.
				if (ToolUtil.stringIsNull(model.getLocalPath())) {
					view = addRichImage(model.getServerPath());
				}else {
					view = addRichImage(model.getLocalPath());
				}

				// An item flagged 1 becomes the cover view, and refreshCover updates the cover
				// display.
				if (model.getIsDiaryCover() == 1) {
					view.setIsCover(true);
					refreshCover();
				}
			}

			if (model.getType().equals("video")) {
				if (ToolUtil.stringIsNull(model.getLocalPath())) {//服务器视频
					addRichVideo(model.getServerPath(), model.getCover(), model.getDuration());
				}else {
					addRichVideo(model.getLocalPath(), model.getCover(), model.getDuration());
				}
			}

			if (model.getType().equals("text")) {
				addEditText(ToolUtil.dip2px(this, 0), model.getText(), "");
			}

			// A "line" item is rendered as an empty edit field.
			if (model.getType().equals("line")) {
				addEditText(ToolUtil.dip2px(this, 0), "");
			}
		}
	}

	/**
	 * The draft picked in the popup arrives as a map and is wrapped in DiaryLocalModel before
	 * rendering.
	 */
	public void showCaoGao(View view){
		new DiaryCaoGaoPopUpWindow(this, new DiaryCaoGaoPopUpWindow.OnItemSelectListener() {
			@Override
			public void onSelect(Map<String, String> map) {
				initLocal(new DiaryLocalModel(map));
			}
		}).show();
	}

	public void selectImage(View view){
		// At most six images: with four already in the list, showSelectImage2 is asked for 2 more,
		// and the picks go to ImageDealActivity.
		if (getModelCount("image") >= 6) {
			showToast("最多只能上传6张图片");
			return;
		}

		showSelectImage2(6 - getModelCount("image"), new OnImageSelectListener() {
			@Override
			public void onSelect(String[] photos) {
				Intent intent = new Intent(DiaryAddActivity.this, ImageDealActivity.class);
				intent.putStringArrayListExtra("imageList", ToolUtil.arrayToList(photos));
				startActivityForResult(intent, 100);
			}
		});
	}

	public void selectVideo(View view){
		int count = getModelCount("video");
		// Only one video is allowed; otherwise SelectImageActivity is opened in video-only mode.
		if (count >= 1) {
			showToast("最多只能上传" + 1 + "部短视频");
			return;
		}

		Intent intent = new Intent(this, SelectImageActivity.class);
		intent.putExtra("onlyVideo", true);
		startActivityForResult(intent, 100);
	}

	public void selectType(View view){
		new SelectBottomTypeView().showBottomView(DiaryAddActivity.this, new SelectBottomTypeView.OnSelectListener() {
			@Override
			public void onSelect(Map<String, String> map) {
				setTextView(R.id.txtType, map.get("stName"));
				type = map;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every screen here is started with request code 100, so branches are told apart only by
		// resultCode. The SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK result forwards path and
		// duration to SetVideoCoverActivity. The SetVideoCoverActivity.RESULT_CODE_SELECT_OK result
		// carries path, cover and duration and adds the video.
		if (resultCode == LvJingActivity.RESULT_CODE_SELECT_OK) {
			// Only the first returned path is used, and it replaces the image currently being
			// edited.
			List<String> images = data.getStringArrayListExtra("imageList");
			refreshCurrentEditImageView(images.get(0));

		}else if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_VIDEO_OK) {
			Intent intent = new Intent(DiaryAddActivity.this, SetVideoCoverActivity.class);
			intent.putExtra("path", data.getStringExtra("path"));
			intent.putExtra("duration", data.getIntExtra("duration", 0));
			startActivityForResult(intent, 100);

		}else if (resultCode == SetVideoCoverActivity.RESULT_CODE_SELECT_OK) {
			addRichVideo(data.getStringExtra("path"), data.getStringExtra("cover"), data.getIntExtra("duration", 0) + "");

		}else if (resultCode == DiaryAddNextActivity.RESULT_CODE_SELECT_OK) {
			order = new Order(getIntentData(data));
			toPreviewDiary();
		}else if (resultCode == DiaryPreviewActivity.RESULT_CODE_RELEASE_OK) {
			// A released preview closes this screen with RESULT_CODE_ADD_SUCCESS.
			setResult(DiaryAddActivity.RESULT_CODE_ADD_SUCCESS);
			finish();
		}else if (resultCode == ImageDealActivity.RESULT_CODE_DEAL_OK) {
			if (currentEditImageView != null) {
				if (modelList.size() > 0) {
					for (int i = 0; i < modelList.size(); i++) {
						try {
							if (modelList.get(i).imagePath.equals(ImageDealActivity.modelList.get(0).imagePath)) {
								modelList.set(i, ImageDealActivity.modelList.get(0));
								break;
							}
						}catch (Exception e){
						}
						try {
							if (modelList.get(i).oldImagePath.equals(ImageDealActivity.modelList.get(0).oldImagePath)) {
								modelList.set(i, ImageDealActivity.modelList.get(0));
								break;
							}
						}catch (Exception e){
						}
					}
				}else {
					modelList.add(ImageDealActivity.modelList.get(0));
				}
				refreshCurrentEditImageView(ImageDealActivity.modelList.get(0));
				currentEditImageView = null;
			}else {
				modelList.addAll(ImageDealActivity.modelList);
				for (DynamicImageModel model : ImageDealActivity.modelList) {
					addRichImage(model);
				}
				refreshCover();
			}
		}
	}

	/*
	 *	统计指定类型的条目数
	 *
	 * */
	private int getModelCount(String type){
		// Refreshes the valueList field from the editor as a side effect; an exception during
		// counting returns the count reached so far, for example 2 images and 1 video give 2 for
		// "image".
		int count = 0;
		valueList = getValueList();
		try {
			for (DiaryItemModel model : valueList) {
				if (model.getType().equals(type)) {
					count++;
				}
			}
		}catch (Exception e){
		}
		return count;
	}

	/**
	 * Shared between SubmitTask, which clears and fills it, and toPreviewDiary, which turns every
	 * entry into an intent extra.
	 */
	Map<String, String> map = new HashMap<>();
	List<DiaryItemModel> valueList = new ArrayList<>();

	/**
	 * Snapshot for local saving: null when the title is empty or there is no content, and null on
	 * any exception. Otherwise the existing draft object is reused so its id survives, and it is
	 * given the content as JSON, the current timestamp, the user, the title and the private flag.
	 */
	public DiaryLocalModel getLocalModel(View view){
		if (ToolUtil.stringIsNull(txtDiaryTitle.getText().toString())) {
			return null;
		}

		valueList = getValueList();
		if (valueList == null || valueList.size() <= 0) {
			return null;
		}

		List<Map<String, String>> serverList = new ArrayList<>();
		try {
			if (valueList != null && valueList.size() > 0) {
				for (DiaryItemModel model : valueList) {
					Map<String, String> map = model.toMap();
					serverList.add(map);
				}
				if (currentLocalModel == null) {
					currentLocalModel = new DiaryLocalModel();
				}

				currentLocalModel.setData(ToolUtil.listToJson(serverList));
				currentLocalModel.setCreateTime(ToolUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				currentLocalModel.setUserId(getCurrentUserId());
				currentLocalModel.setTitle(txtDiaryTitle.getText().toString());
				currentLocalModel.setIsPrivate(switchButton.isChecked() ? "0" : "1");
			}

			return currentLocalModel;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Checks in order: a title, some content, a non-empty ToolUtil.getFirstTitle result, and at
	 * least one image or video. The first check that fails shows its toast and stops. The wait
	 * dialog opens before the task runs and onPostExecute hides it.
	 */
	public void submit(View view){
		if (ToolUtil.stringIsNull(txtDiaryTitle.getText().toString())) {
			showToast("请输入日记名称");
			return;
		}

		valueList = getValueList();
		if (valueList == null || valueList.size() <= 0) {
			showToast("请输入日记内容");
			return;
		}

		if (ToolUtil.stringIsNull(ToolUtil.getFirstTitle(valueList))) {
			showToast("日记中必须填写文字内容");
			return;
		}

		if (getModelCount("image") <= 0 && getModelCount("video") <= 0) {
			showToast("日记中必须包含图片或视频");
			return;
		}

		SubmitTask task = new SubmitTask();
		showWaitTranslate("正在存储日记...");
		task.execute();
	}

	/**
	 * The extras come from map as SubmitTask left it, so this must run after a successful submit;
	 * "orderData" is added only for an order with an id.
	 */
	private void toPreviewDiary(){
		if (order != null && ToolUtil.stringNotNull(order.getOrderId())) {
			map.put("orderData", ToolUtil.mapToJson(order.toMap()));
		}

		Intent intent = new Intent(DiaryAddActivity.this, DiaryPreviewActivity.class);
		for (String key : map.keySet()) {
			intent.putExtra(key, map.get(key));
		}
		startActivityForResult(intent, 100);
	}

	/**
	 * doInBackground returns "success" or a message, and onPostExecute shows any message as a
	 * toast.
	 */
	class SubmitTask extends AsyncTask {

		String jsonData = "";

		@Override
		public String doInBackground(String... strings) {
			try {
				//先上传文件
				map.clear();

				String smdImgs = "";
				String smdVideo = "";
				String smdMainImg = "";
				String smdVideoLength = "";
				String smdContent = "";
				String videoGif = "";
				String videoGifSize = "";
				List<ImgTag> imgTagJson = new ArrayList<>();
				List<Map<String, String>> smdImgsJson = new ArrayList<>();

				List<Map<String, String>> diaryDetails = new ArrayList<>();

				// Items with a local path are uploaded one by one, and their server path becomes
				// the returned "url". The first failed upload returns the server message and
				// abandons the rest. Items already on the server are reused without uploading.
				for (DiaryItemModel model : valueList) {
					Map<String, Object> fileMap = new HashMap<>();
					if (ToolUtil.stringNotNull(model.getLocalPath())) {
						File file = new File(model.getLocalPath());
						fileMap.put("file", file);
						ActionResult res = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap);
						if (!res.isSuccess()) {
							return res.getMessage();
						}

						model.setServerPath(res.getMapList().get("url"));

						if (model.getType().equals("video")) {
							// A cover is uploaded only when it exists as a local file; otherwise
							// the stored cover value is kept.
							if (new File(model.getCover()).exists()) {
								//上传封面
								fileMap.put("file", new File(model.getCover()));
								ActionResult res1 = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap);
								if (!res1.isSuccess()) {
									return res1.getMessage();
								}
								model.setCover(res1.getMapList().get("url"));
							}

							smdVideo = model.getServerPath();
							smdVideoLength = model.getDuration();

							// A GIF preview is encoded from the local video into a temp file named
							// by the current milliseconds. The progress callback stores its size
							// in gifWidth and gifHeight, and an empty encoder result aborts with
							// an error.
							GifExtractor gifExtractor = new GifExtractor(DiaryAddActivity.this, model.getLocalPath());
							String gifPath = PathUtil.getTempPath() + System.currentTimeMillis() + ".gif";
							if (ToolUtil.stringIsNull(gifExtractor.encoder(gifPath, 0, 10000, 12, 15, new GifExtractor.OnProgressListener() {
								@Override
								public void onProgress(long current, int width, int height) {
									gifWidth = width;
									gifHeight = height;
								}
							}))) {
								return "生成gif图片失败";
							}

							Map<String, Object> filemap = new HashMap<>();
							filemap.put("file", new File(gifPath));
							ActionResult modelSave = HttpUtil.doPostFile("uploadFiles/uploadWebpToOSS", filemap, new UploadProgressListener() {
								@Override
								public void onProgress(long writtenBytes, long totalBytes) {
								}
							});
							if (modelSave.isSuccess()) {
								videoGif = modelSave.getMapList().get("url");
							}else {
								return modelSave.getMessage();
							}

						}else {
							//获取当前对应的数据
							DynamicImageModel imageModel = getDynamicImageModel(model.getLocalPath());
							Map<String, String> imgsJson = new HashMap<>();
							imgsJson.put("imgUrl", res.getMapList().get("url"));
							imgsJson.put("imgSize", ToolUtil.getImageSizeForIOS(model.getLocalPath()));

							// URLs are joined with a trailing comma that is trimmed after the
							// loop, so "a,b," is sent as "a,b".
							smdImgs += res.getMapList().get("url") + ",";
							if (imageModel != null && imageModel.tagList != null && imageModel.tagList.size() > 0) {
								for (int i = 0; i < imageModel.tagList.size(); i ++) {
									imgTagJson.add(imageModel.tagList.get(i).toServerTag(res.getMapList().get("url")));
								}
							}
							smdImgsJson.add(imgsJson);
						}

						if (model.getIsDiaryCover() == 1) {
							if (model.getType().equals("image")) {
								smdMainImg = model.getServerPath();
							}else if (model.getType().equals("video")) {
								smdMainImg = model.getCover();
							}
						}
						// The local path is cleared after upload so the item is no longer treated
						// as local.
						model.setLocalPath(null);
					}else {
						// Items already on the server: the first text becomes smdContent, images
						// reuse their size entry and tags from the loaded data, and a video reuses
						// the stored GIF and GIF size when updateData has them.
						if (model.getType().equals("text")) {
							if (ToolUtil.stringIsNull(smdContent)) {
								smdContent = model.getText();
							}
						}else if (model.getType().equals("image")) {
							smdImgs += model.getServerPath() + ",";
							Map<String, String> smdImgsJsonMap = getSmdImgsJsonMap(model.getServerPath());
							if (smdImgsJsonMap == null) {
								smdImgsJsonMap = new HashMap<>();
								smdImgsJsonMap.put("imgUrl", model.getServerPath());
								smdImgsJsonMap.put("imgSize", ToolUtil.getImageSizeForIOSByServer(model.getServerPath()));
							}
							smdImgsJson.add(smdImgsJsonMap);

							List<ImgTag> tags = getSmdTagJsonMap(model.getServerPath());
							if (tags != null && tags.size() > 0) {
								imgTagJson.addAll(tags);
							}
						}else if (model.getType().equals("video")) {
							smdVideo = model.getServerPath();
							smdVideoLength = model.getDuration();
							if (updateData != null && ToolUtil.stringNotNull(updateData.get("videoGif"))) {
								videoGif = updateData.get("videoGif");
								videoGifSize = updateData.get("videoGifSize");
							}
						}
					}

					// Applies the cover flag to every item, including server ones; a null flag is
					// skipped.
					if (model.getIsDiaryCover() != null && model.getIsDiaryCover() == 1) {
						if (model.getType().equals("image")) {
							smdMainImg = model.getServerPath();
						}else if (model.getType().equals("video")) {
							smdMainImg = model.getCover();
						}
					}
					Map<String, String> map = model.toMap();
					diaryDetails.add(map);
				}

				// Without a flagged cover, the first image URL or video cover in list order is
				// used.
				if (ToolUtil.stringIsNull(smdMainImg)) {
					for (DiaryItemModel model : valueList) {
						if (model.getType().equals("image")) {
							smdMainImg = model.getServerPath();
							break;
						}else if (model.getType().equals("video")) {
							smdMainImg = model.getCover();
							break;
						}
					}
				}

				if (smdImgs.length() > 0) {
					smdImgs = smdImgs.substring(0, smdImgs.length() - 1);
				}

				jsonData = ToolUtil.listToJson(diaryDetails);

				map.put("videoGif", videoGif);
				// The GIF size from the server is reused when present; otherwise it is built from
				// the encoder values, for example 480 by 270 gives "{480,270}".
				map.put("videoGifSize", ToolUtil.stringNotNull(videoGifSize) ? videoGifSize : "{" + gifWidth + "," + gifHeight + "}");
				map.put("userId", getCurrentUserId());
				map.put("smdContent", smdContent);
				map.put("diaryTitle", txtDiaryTitle.getText().toString());
				map.put("diaryDetails", jsonData);
				map.put("smdImgs", smdImgs);
				map.put("smdVideo", smdVideo);
				map.put("smdMainImg", smdMainImg);
				map.put("smdVideoLength", smdVideoLength);
				map.put("address", "");
				if (smdImgsJson.size() > 0) {
					map.put("smdImgsJson", ToolUtil.listToJson(smdImgsJson));
				}

				if (imgTagJson.size() > 0) {
					for (ImgTag tag : imgTagJson) {
						// Each tag's createTime is blanked before Gson serialises the list.
						tag.setCreateTime("");
					}
					map.put("imgTagJson", new Gson().toJson(imgTagJson));
				}
				// Read from the raw intent extra, not from the daybook map.
				map.put("daybookId", getIntent().getStringExtra("daybookId"));
				map.put("isPrivate", switchButton.isChecked() ? "0" : "1");
				map.put("isDraft", "1");
				if (type != null && type.size() > 0) {
					map.put("stId", type.get("stId"));
				}

				// An edit is posted synchronously with its smdId, and success also deletes the
				// draft. A new entry posts nothing here: the draft is deleted and the filled map
				// waits for the preview.
				if (updateData != null && updateData.size() > 0) {
					map.put("smdId", updateData.get("smdId"));
					ActionResult res1 = HttpUtil.doPost("apiDiary/updateDiary", map);
					if (res1.isSuccess()) {
						if (currentLocalModel != null && ToolUtil.stringNotNull(currentLocalModel.getDiaryLocalModelId())) {
							DiaryLocalModelService service = new DiaryLocalModelService(DiaryAddActivity.this);
							service.delete(currentLocalModel.getDiaryLocalModelId());
						}
						return "success";
					}else {
						return res1.getMessage();
					}
				}else {
					if (currentLocalModel != null && ToolUtil.stringNotNull(currentLocalModel.getDiaryLocalModelId())) {
						DiaryLocalModelService service = new DiaryLocalModelService(DiaryAddActivity.this);
						service.delete(currentLocalModel.getDiaryLocalModelId());
					}
					return "success";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "发布失败";
			}
		}

		/**
		 * Returns the size entry of a loaded image by URL, or null when not editing or when the
		 * URL is absent.
		 */
		private Map<String, String> getSmdImgsJsonMap(String url){
			if (updateData == null) {
				return null;
			}
			List<Map<String, String>> list = ToolUtil.jsonToList(updateData.get("smdImgsJson"));
			for (int i = 0; i < list.size(); i ++) {
				Map<String, String> map = list.get(i);
				if (map != null && ToolUtil.stringNotNull(map.get("imgUrl")) && map.get("imgUrl").equals(url)) {
					return map;
				}
			}

			return null;
		}

		/**
		 * Collects every loaded server tag whose image URL equals url; the list is empty when none
		 * match.
		 */
		private List<ImgTag> getSmdTagJsonMap(String url){
			List<ImgTag> result = new ArrayList<>();
			for (int i = 0; i < serverTagList.size(); i ++) {
				ImgTag tag = serverTagList.get(i);
				if (tag != null && tag.getImgUrl().equals(url)) {
					result.add(tag);
				}
			}

			return result;
		}

		/**
		 * An edit shows a toast and finishes with RESULT_CODE_ADD_SUCCESS. A new entry with an
		 * order id opens DiaryAddNextActivity. Without one, paid orders with status "4" are
		 * queried: any result offers a dialog whose first choice opens DiaryAddNextActivity and
		 * whose second opens the preview. No result, or a failed query after its toast, goes
		 * straight to the preview.
		 */
		@Override
		protected void onPostExecute(String s) {
			hideWait();
			if (s.equals("success")) {
				if (updateData != null && updateData.size() > 0) {
					showToast("修改成功");
					setResult(DiaryAddActivity.RESULT_CODE_ADD_SUCCESS);
					finish();
				}else {
					if (order != null && ToolUtil.stringNotNull(order.getOrderId())) {
						Intent intent = new Intent(DiaryAddActivity.this, DiaryAddNextActivity.class);
						intent.putExtra("orderData", getIntent().getStringExtra("orderData"));
						startActivityForResult(intent, 100);
					}else {
						Map<String, String> map = new HashMap<>();
						map.put("pageSize", SysConstant.PAGE_LIMIT);
						map.put("pageNum", "1");
						map.put("status", "4");
						map.put("payStatus", "1");
						map.put("userId", getCurrentUserId());

						HttpUtil.doPost("apiOrder/getOrderStatusListByUserId", map, new OnHttpResultListener("正在确认日记信息...") {
							@Override
							public void onResult(ActionResult actionResult) {
								if (actionResult.isSuccess()) {
									if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
										showLinkProduct(new BaseActivity.onDialogClick() {
											@Override
											public void onClick() {
												Intent intent = new Intent(DiaryAddActivity.this, DiaryAddNextActivity.class);
												startActivityForResult(intent, 100);
											}
										}, new BaseActivity.onDialogClick() {
											@Override
											public void onClick() {
												toPreviewDiary();
											}
										});
										return;
									}
								}else {
									showToast(actionResult.getMessage());
								}
								toPreviewDiary();
							}
						});
					}
				}
			}else {
				showToast(s);
			}
		}
	}

	/**
	 * Written by the GIF encoder callback and kept between submits; they stay 0 until a video has
	 * been encoded.
	 */
	int gifWidth = 0;
	int gifHeight = 0;

	@Override
	public void onBackPressed() {
		// The save thread is stopped after the default back handling, and any exception from the
		// stop is ignored.
		super.onBackPressed();
		try {
			saveDiaryThread.onDestory();
		}catch (Exception e){
		}
	}

	@Override
	public void finish() {
		super.finish();
		try {
			saveDiaryThread.onDestory();
		}catch (Exception e){
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			saveDiaryThread.onDestory();
		}catch (Exception e){
		}
	}

	/**
	 * Integer division drops partial days and abs makes the argument order irrelevant; for example
	 * a 36-hour gap gives 1.
	 */
	private static long daysBetween(long timestamp1, long timestamp2) {
		long diff = timestamp2 - timestamp1;
		return Math.abs(diff / (1000 * 60 * 60 * 24));
	}
}
