/*
 * Feeds a swipe-menu list with diary rows, where a diary whose id is null is shown as an add row
 * that calls the add listener instead of opening a diary. getView reuses rows through a ViewHolder
 * kept in the row's tag, then sets each row's icon, sync indicator, touch highlight, click handler
 * and share handler. Sharing opens an email dialog and posts to a backend endpoint, with a
 * progress HUD held in a field across the request callbacks. getIsDiary and getIconImage are
 * protected hooks, and returning false from getIsDiary switches wording, icons, request parameters
 * and endpoint to the document variant. Rows call the selection listener without a null check, so
 * setListener needs to run before a row is tapped.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.DiaryAddListener;
import au.com.pelnovan.interfaces.DiaryItemSelectedListener;
import au.com.pelnovan.interfaces.EmailDialogListener;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.CircleImageView;
import au.com.pelnovan.ui.CustomFrameLayout;
import au.com.pelnovan.ui.dialog.EmailPickerDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.swipemenulistview.BaseSwipListAdapter;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DiaryListAdapter extends BaseSwipListAdapter {
    private DiaryItemSelectedListener listener;
    private Context context;
    private ArrayList<Diary> diaries;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private GenericProgressHud progressHud;
    private DiaryAddListener addListener;
    /**
     * Layout of the last add row bound by getView, returned by getAddView; it stays null until a
     * row with a null diary id has been bound.
     */
    private View addView;

    public DiaryListAdapter(Context context, ArrayList<Diary> diaries, DiaryAddListener addListener) {
        this.context = context;
        this.diaries = diaries;
        layoutInflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.addListener = addListener;
    }

    public void setListener(DiaryItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return diaries.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever entries are inserted or removed.
        return position;
    }

    /**
     * Subclasses return false here for the document variant; getView and shareContent read it on
     * every call instead of caching it.
     */
    protected boolean getIsDiary() {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return diaries.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; the holder is stored as the tag so later
        // binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // instantiating viewHolder
            convertView = layoutInflater.inflate(R.layout.general_list_item, parent, false);
            holder.tripName = convertView.findViewById(R.id.item_name);
            holder.tripTime = convertView.findViewById(R.id.item_time);
            holder.tripDate = convertView.findViewById(R.id.item_date);
            holder.tripImage = convertView.findViewById(R.id.item_image);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.tripIconMonth = convertView.findViewById(R.id.trip_icon_month);
            holder.tripIconDate = convertView.findViewById(R.id.trip_icon_date);
            holder.tripIconDay = convertView.findViewById(R.id.trip_icon_day);
            holder.share = convertView.findViewById(R.id.item_share);
            holder.sync = convertView.findViewById(R.id.sync_section);
            holder.dividerLine = convertView.findViewById(R.id.item_divider);
            holder.baseLayout = convertView.findViewById(R.id.item_base_layout);
            // syncSection and sync point at the same view, so hiding one hides the other.
            holder.syncSection = holder.sync;
            holder.syncIndicator = convertView.findViewById(R.id.sync_indicator);
            holder.circleIcon = convertView.findViewById(R.id.list_item_circle_icon);
            holder.shareSection = convertView.findViewById(R.id.share_item);
            holder.reloadSection = convertView.findViewById(R.id.item_reload);
            holder.newShareSection = convertView.findViewById(R.id.new_share_section);
            holder.iconDivider = convertView.findViewById(R.id.item_icon_divider);
            holder.addLayout = convertView.findViewById(R.id.add_layout);
            holder.shareIcon = convertView.findViewById(R.id.share_icon);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Diary diary = diaries.get(position);

        // A null diary id marks the add placeholder; only its addLayout is shown and the normal
        // content is hidden.
        if (diary.getDiaryId() == null) {
            addView = holder.addLayout;
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.baseLayout.setVisibility(View.GONE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
            holder.baseLayout.setVisibility(View.VISIBLE);
        }

        // Attached on every bind, but addLayout is hidden on normal rows, so in practice only the
        // add row reacts.
        holder.addLayout.setOnClickListener((v) -> {
            addListener.onAddItem();
        });

        // Every visibility and background below is set explicitly because a recycled view may come
        // from either kind of row or from another diary.
        if (diary.getDiaryId() != null) {
            if (diary.isSelected()) {
                convertView.setBackgroundColor(resources.getColor(R.color.onTouchColor));
            } else {
                convertView.setBackgroundColor(resources.getColor(android.R.color.transparent));
            }
            // The date view is made visible first and then hidden again below when getIsDiary
            // returns false.
            holder.tripTime.setVisibility(View.GONE);
            holder.tripDate.setVisibility(View.VISIBLE);

            if (getIsDiary()) {
                holder.tripDate.setVisibility(View.VISIBLE);
                holder.tripDate.setText(diary.getDiaryDateString());
            } else {
                holder.tripDate.setVisibility(View.GONE);
            }

            holder.syncSection.setVisibility(View.GONE);
            holder.tripName.setText(diary.getTitle());

            // The category is turned into a drawable name, for example "Tax Returns" becomes
            // "tax_returns"; getIdentifier returns 0 when no such drawable exists, which falls
            // back to the others icon.
            if (!getIsDiary() && diary.isClientDoc()) {
                String category = DBWrapper.getClientDocCategory(diary.getDiaryId());
                category = category.replace(" ", "_").toLowerCase();

                int icon = resources.getIdentifier(category, "drawable", context.getPackageName());
                if (icon == 0) {
                    icon = R.drawable.others;
                }

                holder.icon.setImageResource(icon);

            } else {
                // set proper icon and image
                ImageListItem imageListItem = getIconImage(diary.getDiaryId());
                int icon = R.drawable.icon_01;
                if (imageListItem != null) {
                    File file = new File(imageListItem.getFileName());
                    if (file.exists()) {
                        holder.circleIcon.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        // The image loader is given a file URI string built from the local path.
                        String imageUrl = Uri.fromFile(file).toString();
                        MainApplication.getInstance().loadImage(imageUrl, holder.circleIcon);
                    } else {
                        holder.circleIcon.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setImageResource(getIsDiary() ? icon : R.drawable.doc_icon_01);
                    }
                } else {
                    holder.circleIcon.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(getIsDiary() ? icon : R.drawable.doc_icon_01);
                }
            }

            if (diary.isSynced()) {
                holder.syncIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.syncIndicator.setVisibility(View.GONE);
            }

            // On item click listener
            convertView.setOnClickListener((view) -> {
                listener.diarySelected(diary);
            });

            holder.newShareSection.setVisibility(View.VISIBLE);
            holder.shareSection.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.reloadSection.setVisibility(View.GONE);
            holder.iconDivider.setVisibility(View.GONE);

            // The share icon starts the email flow for the diary captured in this bind.
            holder.shareIcon.setOnClickListener((v) -> {
                shareContent(diary);
            });

            // On touch listener
            convertView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(resources.getColor(R.color.onTouchColor));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (!diary.isSelected()) {
                        v.setBackgroundColor(resources.getColor(android.R.color.white));
                    } else {
                        v.setBackgroundColor(resources.getColor(R.color.onTouchColor));
                    }
                }

                return false;
            });

            // The divider is hidden only on the second-to-last entry; with 5 entries, position 3
            // loses its divider while positions 0 to 2 keep theirs.
            if (position == getCount() - 2) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        } else {
            // The add row always has its divider hidden.
            holder.dividerLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    public View getAddView() {
        return addView;
    }

    private void shareContent(Diary diary) {
        // A new HUD is created for each share, and the request callbacks read it from the field
        // rather than from a local.
        progressHud = new GenericProgressHud(context);
        // The same template is filled with "diary" or "document" depending on getIsDiary.
        String message = "Please enter email address to which you want to send the %s";
        String diaryMessage = String.format(message, "diary");
        String docMessage = String.format(message, "document");

        new EmailPickerDialog(context, getIsDiary() ? diaryMessage : docMessage, new EmailDialogListener() {
            @Override
            public void onYesClick(String email) {
                // Company and user ids come from the session and the email from the dialog. The
                // server id is sent as diaryid for diaries or as documentid for documents, and
                // documents also send isclientdoc as "1" or "0".
                RequestParams params = new RequestParams();
                params.put("companyid", SessionManager.getCompanyId());
                params.put("userid", SessionManager.getUserId());
                params.put("emailid", email);

                if (getIsDiary()) {
                    params.put("diaryid", diary.getDiaryServerId());
                } else {
                    params.put("documentid", diary.getDiaryServerId());
                    params.put("isclientdoc", diary.isClientDoc() ? "1" : "0");
                }

                String url;
                if (getIsDiary()) {
                    url = "https://app-backend.example/api/index.php/apiv2/users/maildiarycontents";
                } else {
                    url = "https://app-backend.example/api/index.php/apiv2/users/mailmydocumentcontents";
                }

                // The HUD is shown on start and dismissed on both outcomes; only success shows a
                // toast, and the failure message is not displayed.
                MyAsyncHttpClient.post(context, url, params, new ApiResponseListener() {
                    @Override
                    public void onApiStart() {
                        progressHud.showProgress();
                    }

                    @Override
                    public void onApiSuccess(JSONObject responseObject) {
                        progressHud.dismissProgress();
                        String successMessage = String.format("%s has been shared successfully", getIsDiary() ? "Diary" : "Document");
                        ToastHelper.showSuccess(context, successMessage);
                    }

                    @Override
                    public void onApiFail(String errorMessage) {
                        progressHud.dismissProgress();
                    }
                });

            }

            // Cancelling the dialog sends no request.
            @Override
            public void onNoClick() {

            }
        }).showDialog();
    }

    /**
     * Hook for the row image; a null result makes getView use the default icon.
     */
    protected ImageListItem getIconImage(String id) {
        return DBWrapper.getFirstDiaryImage(id);
    }

    /**
     * Client documents and the add row cannot be swiped, so they get no swipe menu.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        Diary diary = diaries.get(position);
        return diary.getDiaryId() != null && !diary.isClientDoc();
    }

    /**
     * Per-row cache of child views, created once per inflated row and stored as its tag.
     */
    protected class ViewHolder {
        RobotoTextView tripTime;
        RobotoTextView tripDate;
        FrameLayout tripImage;
        RobotoTextView tripIconMonth;
        RobotoTextView tripIconDate;
        RobotoTextView tripIconDay;
        RobotoTextView tripName;
        ImageView icon;
        LinearLayout share;
        LinearLayout sync;
        TextView dividerLine;
        LinearLayout baseLayout;
        LinearLayout syncSection;
        ImageView syncIndicator;
        CircleImageView circleIcon;
        CustomFrameLayout shareSection;
        CustomFrameLayout reloadSection;
        LinearLayout newShareSection;
        TextView iconDivider;
        FrameLayout addLayout;
        ImageView shareIcon;
    }
}
