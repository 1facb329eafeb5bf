/*
 * Turns a JSON array of companies into labelled wheel entries and reports which one the user
 * picks. The constructor builds every label up front. formatDialog, which the inherited showDialog
 * runs just before the dialog appears, loads the labels into the wheel and wires the pick back to
 * the caller's listener.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.loopview.LoopView;
import au.com.pelnovan.ui.loopview.OnItemSelectedListener;
import au.com.pelnovan.utils.LocalPreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class CompanySelectionDialog extends DialogHelper{

    private CompanySelectionListener listener;
    private ArrayList<String> companyNameList = new ArrayList<>();


    public CompanySelectionDialog(Context context,JSONArray companies,CompanySelectionListener listener) {
        // The dialog is pinned to the bottom, can be cancelled, spans the full screen width and
        // wraps to its content height.
        super(context,Gravity.BOTTOM,true,R.layout.company_selection_dialog,true,false);
        this.listener = listener;
       try {
           // This placeholder sits at index 0, so wheel index n maps to JSON entry n-1. For
           // example, index 1 is companies[0].
           companyNameList.add("Select Company");
           // Any JSON failure, such as an entry without companyname or role, jumps to the catch
           // below. The wheel then keeps only the labels built before that entry.
           for (int i = 0; i < companies.length(); i++) {
               String companyNameString = companies.getJSONObject(i).getString("companyname");
               String role = companies.getJSONObject(i).getString("role");
               if(companies.getJSONObject(i).has("urgent_message")){
                   // Every entry that has urgent_message writes under the same key, one after
                   // another in array order.
                   LocalPreferenceManager.storeIntoSharedPreference("urgent_message",companies.getJSONObject(i).getString("urgent_message"));
               }
               String consultantString = String.format("Consultant View (%s)", companyNameString);
               String personalString = String.format("Personal View (%s)", companyNameString);

               // The role test ignores case, so any role other than consultant, even an empty one,
               // gets the personal label.
               companyNameList.add(role.equalsIgnoreCase("consultant") ? consultantString : personalString);
           }
       }
       catch(Exception e){
           e.printStackTrace();
       }

    }


    @Override
    protected void formatDialog() {
        LoopView loopView = dialog.findViewById(R.id.company_loopview);

        loopView.setItems(companyNameList);

//set initial position
        loopView.setNotLoop();
        loopView.setInitPosition(0);
//set textSize
        loopView.setTextSize(16f);

//set space between items
        loopView.setLineSpacingMultiplier(2f);

//set listener
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Resting on the placeholder neither notifies nor closes. Other indexes go out
                // unchanged, so the caller subtracts one to reach the JSON entry.
                if(index!=0) {
                    listener.companySelected(index);
                    dialog.dismiss();
                }
            }
        });
    }

    public interface CompanySelectionListener {
        void companySelected(int position);
    }
}
