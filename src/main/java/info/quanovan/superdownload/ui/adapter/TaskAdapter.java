/*
 * Renders download tasks from the video cache library. Each row shows a title, a file type, a
 * size, a speed, a progress bar and two action buttons, whose labels and icons depend on the
 * task's state code. convert first sets the default size, speed and progress. Next it picks at
 * most one secondary action. Last, a switch on the state overrides the main button and the speed
 * line, and state 6 also writes error text into the size field.
 */
package info.quanovan.superdownload.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.util.CompletedInfoFormatter;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.FileSizeUtils;
import info.quanovan.superdownload.util.ColorUtil;

import java.util.List;

public class TaskAdapter extends BaseSelectAdapter<VideoCacheInfo, BaseViewHolder> {

    /**
     * Holds the last drawable set by setStatusIcon. The field is shared by every row and is only
     * read inside that method.
     */
    Drawable icon = null;
    public TaskAdapter(List<VideoCacheInfo> data) {
        super(R.layout.item_task, data);

        addChildClickViewIds(R.id.main_btn);
        addChildClickViewIds(R.id.secondary_btn);
    }

    /**
     * setCompoundDrawables draws nothing unless bounds are set, so the bounds are first set to the
     * drawable's minimum width and height.
     */
    private void setStatusIcon(TextView componentView, int iconId) {
        icon = componentView.getContext().getDrawable(iconId);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        componentView.setCompoundDrawables(icon, null, null, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoCacheInfo item) {
        // 选择框
        holder.setGone(R.id.selector_bg, !isSelected(item));
        holder.setText(R.id.title, item.getTaskName());

        String fileIcon = CompletedInfoFormatter.getFileType(item);
        holder.setText(R.id.file_icon, fileIcon);

        // Shows cached/total only while a total is known and the state is not 5. Otherwise it
        // shows just the cached size, for example "12 MB/40 MB" against "40 MB".
        if (item.getTotalSize() != 0 && item.getTaskState() != 5) {
            holder.setText(R.id.file_size, FileSizeUtils.formatSize(item.getCachedSize())+ "/"+FileSizeUtils.formatSize(item.getTotalSize()));
        } else {
            holder.setText(R.id.file_size, FileSizeUtils.formatSize(item.getCachedSize()));
        }

        holder.setText(R.id.speed, FileSizeUtils.formatSize((long) item.getSpeed())+ "/s");

        // 按钮区
        TextView mainBtn = holder.getView(R.id.main_btn);
        TextView secondaryBtn = holder.getView(R.id.secondary_btn);
        View actionDivider = holder.getView(R.id.action_divider);

        ProgressBar progressBar = holder.getView(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        // The percentage is cut to an int, so 42.8 shows as 42.
        progressBar.setProgress((int) item.getPercent());

        // The bar is indeterminate only when the status is 2 or 3 and getVideoType() is 3.
        if(item.getTaskState() == 3 || item.getTaskState() == 2){
            if (item.getVideoType() == 3) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setIndeterminate(false);
            }
        } else {
            progressBar.setIndeterminate(false);
        }

        // 判断是否显示边下边播
        if (item.getVideoType() == 3) {
            secondaryBtn.setText("完成下载");
            secondaryBtn.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
        } else if(item.getPercent() > 5
                && item.getTaskState() == 3
                && (
                fileIcon.equals("mp4") || fileIcon.equals("m3u8") || fileIcon.equals("mpeg4") || fileIcon.equals("?")
                )
        ) {
            secondaryBtn.setText("边下边播");
            secondaryBtn.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
        } else if (item.getTaskState() == 6 && CollectionUtils.isNotEmpty(item.getWebSource())) {
            secondaryBtn.setText("打开网页");
            secondaryBtn.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
        } else {
            secondaryBtn.setVisibility(View.GONE);
            actionDivider.setVisibility(View.GONE);
        }

        // Reset to gray on every bind because state 6 turns this field red and rows are recycled.
        holder.setTextColor(R.id.file_size, ColorUtil.getColor(R.color.gray_400));

        // Codes not listed here leave the main button's icon and text unchanged.
        switch (item.getTaskState()) {
            case -1:
            case 0:
                setStatusIcon(mainBtn, R.drawable.ic_pause);
                mainBtn.setText("暂停");
                holder.setText(R.id.speed, "等待中");
                break;
            case 1:
                setStatusIcon(mainBtn, R.drawable.ic_pause);
                mainBtn.setText("暂停");
                holder.setText(R.id.speed, "连接中");
                break;
            case 2:
            case 3:
            case 4:
                setStatusIcon(mainBtn, R.drawable.ic_pause);
                holder.setText(R.id.speed, FileSizeUtils.formatSize((long) item.getSpeed())+"/s");
                mainBtn.setText("暂停");
                break;
            case 7:
                setStatusIcon(mainBtn, R.drawable.ic_download);
                holder.setText(R.id.speed, "已暂停");
                mainBtn.setText("下载");
                break;
            case 5:
                // 隐藏进度条
                progressBar.setVisibility(View.GONE);
                // Clears the icon directly instead of calling setStatusIcon, so the play label has
                // no icon.
                mainBtn.setCompoundDrawables(null, null, null, null);
                holder.setText(R.id.speed, "下载完成");
                mainBtn.setText("播放");
                break;
            case 8:
                setStatusIcon(mainBtn, R.drawable.ic_restart);
                holder.setText(R.id.speed, "存储空间不足");
                mainBtn.setText("重试");
                break;
            case 6:
                setStatusIcon(mainBtn, R.drawable.ic_restart);
                holder.setText(R.id.speed, "下载失败");
                mainBtn.setText("重试");
                holder.setTextColor(R.id.file_size, ColorUtil.getColor(R.color.red_500));
                // With no error object, the size field shows an unknown-error label and the switch
                // ends here.
                if (item.getError() == null) {
                    holder.setText(R.id.file_size, "未知错误");
                    break;
                }
                try {
                    int code = item.getError().getErrorCode();
                    // Codes 403 and 404 each get a fixed explanation, with the code in front.
                    if (code == 403) {
                        holder.setText(R.id.file_size, code+": 资源访问被拒绝(请尝试重新到网页中获取下载地址, 并及时下载完成!)");
                    } else if (code == 404) {
                        holder.setText(R.id.file_size, code+": 该下载资源不存在!");
                    } else {
                        // For other codes the message is built from the code (when it is
                        // non-zero), then the cause's message if there is a cause, or else the
                        // error's own message. For example, code 500 with cause message "timeout"
                        // shows "500timeout".
                        String msg = "";
                        if (code != 0) {
                            msg += item.getError().getErrorCode();
                        }
                        if (CollectionUtils.isNotEmpty(item.getError().getCause())) {
                            msg += item.getError().getCause().getMessage();
                        } else {
                            msg += item.getError().getMessage();
                        }
                        holder.setText(R.id.file_size, msg);
                    }
                } catch (Exception e) {
                    // Any exception raised while reading the error is printed, and its message is
                    // shown in the size field instead.
                    e.printStackTrace();
                    holder.setText(R.id.file_size, e.getMessage());
                }
                break;
        }
    }
}
