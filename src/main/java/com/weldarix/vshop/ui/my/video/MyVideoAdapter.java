/*
 * Renders each video row for MyVideoActivity, choosing the thumbnail source, the visible widgets
 * and the status label from the row's integer type. It also wires the retry and delete actions.
 * Local rows are changed through the draft, upload-queue and failed-upload DAOs, and the activity
 * is told to reload through EventBus upload events. Published rows are deleted with a server
 * request whose response arrives in requestDone, which posts a reload as well.
 */
package com.weldarix.vshop.ui.my.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.UploadEvent;
import com.weldarix.vshop.model.VideoModel;
import com.weldarix.vshop.service.UploadService;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyVideoAdapter extends QuickAdapter<VideoModel> implements DialogUtil.OnCommonDialogClickListener,DataManager.ResponseListener {

	public MyVideoAdapter(Context context, int layoutResId, List<VideoModel> data) {
		super(context, layoutResId, data);
		
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final VideoModel item) {
		ImageView imageView = helper.getView(R.id.video_thumb);
		ImageView play = (ImageView) helper.getView().findViewById(R.id.play);
		TextView stata_common = (TextView) helper.getView().findViewById(R.id.stata_common);
		TextView upload_state = (TextView) helper.getView().findViewById(R.id.upload_state);
		TextView watch_count = (TextView) helper.getView().findViewById(R.id.watch_count);
		TextView like_count = (TextView) helper.getView().findViewById(R.id.like_count);
		TextView comment_count = (TextView) helper.getView().findViewById(R.id.comment_count);
		SeekBar upload_progress = (SeekBar) helper.getView().findViewById(R.id.upload_progress);
		View mask = helper.getView().findViewById(R.id.view_mask);
		helper.setText(R.id.title, item.getTitle()); 
		// Thumbnails starting with http are fetched remotely. Anything else is loaded as a local
		// file path, as set for queued, failed and draft rows.
		if(!item.getThumb().startsWith("http")){
			ImageLoadUtil.loadImageFile(imageView, item.getThumb(),
					R.drawable.video_default, R.drawable.video_default,
					context);
		}else{
			ImageLoadUtil.loadImage(imageView, item.getThumb(),
					R.drawable.video_default, R.drawable.video_default,
					context);
		}
		
		// Type 4 is the only case that shows the play icon and the view, like and comment counts
		// and hides the mask. Types 3 and 8 also show the upload progress bar that MyVideoActivity
		// updates. Other known types show a status label over the mask, and unknown types change
		// no visibility.
		switch (item.getType()) {
		
		case 0:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.GONE);
			upload_state.setVisibility(View.VISIBLE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			upload_progress.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			// Retries a failed upload. When the upload queue already has entries, the item is only
			// saved with saveQuene(false, ...) and waits. Otherwise UploadService is started with
			// the file path and title, and the item is saved with true. Either way the failed row
			// is then removed by the id kept in draftid, and two reload events are posted.
			helper.setOnClickListener(R.id.upload_state, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new  Intent(context,UploadService.class);
						intent.putExtra("output", item.getVideopath());
						intent.putExtra("title", item.getTitle());
						if(uploadqueueDaoHelper.getInstance().getTotalCount()!=0){
							StringUtil.saveQuene(false, item);
							EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
							MisiHelper.toast_custom("您的视频正在队列中，请到我的视频中查看具体进度", R.drawable.emotion_right);
						}else{
							context.startService(intent);
							StringUtil.saveQuene(true, item);
							EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
							MisiHelper.toast_custom("您的视频正在上传，请到我的视频中查看具体进度", R.drawable.emotion_right);
						}
						uploadqueuefailedDaoHelper.getInstance().deleteData(item.getDraftid());
						EventBus.getDefault().post(UploadEvent.REUPLOAD_EVENT);
					}
			});
			break;
        case 1:
        	play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.GONE);
			stata_common.setText("审核中");
			break;
        case 2:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.GONE);
			stata_common.setText("审核未通过");
			break;
        case 3:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.VISIBLE);
			stata_common.setText("上传中...");
			break;
        case 4:
			play.setVisibility(View.VISIBLE);
			watch_count.setVisibility(View.VISIBLE);
			like_count.setVisibility(View.VISIBLE);
			comment_count.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			stata_common.setVisibility(View.GONE);
			upload_progress.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			helper.setText(R.id.watch_count, item.getSee())
			.setText(R.id.like_count, item.getLike())
			.setText(R.id.comment_count, item.getComment());
			break;
        case 5:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.GONE);
			stata_common.setText("草稿箱");
			break;
        case 6:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.GONE);
			stata_common.setText("等待上传");
			break;
        case 7:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.GONE);
			stata_common.setText("转码中");
			break;
        case 8:
			play.setVisibility(View.GONE);
			stata_common.setVisibility(View.VISIBLE);
			upload_state.setVisibility(View.GONE);
			watch_count.setVisibility(View.GONE);
			like_count.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);
			upload_progress.setVisibility(View.VISIBLE);
			stata_common.setText("暂停中...");
			break;
						

		default:
			break;
		}
		// The delete action is wired on every row regardless of type, and the confirm dialog gets
		// its own anonymous listener rather than this adapter.
		helper.setOnClickListener(R.id.delete, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showCommonDialog(context, "确认是否删除该视频",new DialogUtil.OnCommonDialogClickListener() {

					@Override
					public void onRightClick() {
					}

					@Override
					public void onLeftClick() {
						// The left button confirms. Drafts, failed uploads and waiting or paused
						// uploads are deleted only from the local database. Every other row is
						// deleted on the server.
						if(item.getType()==5){
							DraftsDaoHelper.getInstance().deleteData(item.getDraftid());
							// Local deletes post UPLOAD_EVENT, so the activity reloads page 1 with
							// its loading dialog.
							EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
						}else if(item.getType()==0){
							uploadqueuefailedDaoHelper.getInstance().deleteData(item.getDraftid());
							EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
						}else if(item.getType()==6||item.getType()==8){
							// The queued row is removed through a uploadqueue built only from the
							// stored queue id.
							uploadqueueDaoHelper.getInstance().deleteQueue(new uploadqueue(item.getUploadqueueid()));
							EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
						}else{
							// Remaining types go to the server using the value in videopath, which
							// holds the hashid for rows loaded from the server.
							requestdelete(context,item);
						}
					}
				});
			}
		});

	}

	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * 请求删除视频
	 *
	 * @param context
	 * @param item
	 */
	private void requestdelete(Context context,VideoModel item) {
		// Creates a new DataManager per delete, with this adapter as listener so the result
		// reaches requestDone.
		mDataManager = new DataManager(context, this, "dsfasdf");
		// 组织数据
		mDataRepeater = new DataRepeater(
				String.format("/videos/%1$s",
				item.getVideopath())
				+ StringUtil.common());
		mDataRepeater.setRequestTag("/videos/%1$s");
		mDataRepeater.setMethod("delete");
		// 是否携带token数据,用不到
		mDataRepeater.setIsAuth(false);
		// 发送数据
		mDataManager.sendRequest(mDataRepeater);

	}
	
	@Override
	public void onRightClick() {
		
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		// Only success is handled: the raw response body is shown as a toast, and REUPLOAD_EVENT
		// makes MyVideoActivity reload page 1 without its loading dialog. A failed delete shows
		// nothing and leaves the list unchanged.
		if (rpt.getIsResponseSuccess()) {
			MisiHelper.toast(rpt.getResponseValue());
			EventBus.getDefault().post(UploadEvent.REUPLOAD_EVENT);
		}
	}
	@Override
	public void onLeftClick() {
		
	}

}
