/*
 * Binds one client row of a conversation list: the user name, a colored circle with initials, and
 * a preview of the last message. The click listener is attached once in the constructor and reads
 * the item field at click time, so it reports whatever setData last stored. The initials and color
 * are computed inside a try block, so a bad name only prints a trace; the name and preview are
 * still set after it.
 */
package au.com.pelnovan.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.ClientItemSelectionListener;
import au.com.pelnovan.listitem.ClientItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.EmojiHandler;

import java.util.Random;

public class ClientListViewHolder extends RecyclerView.ViewHolder {

  private RobotoTextView clientName;
  private RobotoTextView clientLastMessage;
  private RobotoTextView message_sort_name;
  RelativeLayout circle;

  private ClientItemSelectionListener listener;

  private ClientItem item;

  public ClientListViewHolder(View itemView, ClientItemSelectionListener listener) {
    super(itemView);
    this.listener = listener;
    clientLastMessage = itemView.findViewById(R.id.last_message);
    clientName = itemView.findViewById(R.id.client_name);
    message_sort_name = itemView.findViewById(R.id.message_sort_name);
    circle = itemView.findViewById(R.id.circle);
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        listener.onSelectedClient(item);
      }
    });
  }

  public void setData(ClientItem item) {
    this.item = item;

    try {
      // A new random color is drawn on every bind, so the same client can change color when it
      // scrolls back into view.
      Random rnd = new Random();
      int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
      circle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

      // When the first and last names match ignoring case, only one initial is shown ("Ann"/"ann"
      // gives "A"). Otherwise both are shown ("Ann Lee" gives "AL"). An empty or null name throws
      // here and is caught below, which leaves the previous initials on a recycled row.
      if (item.getFirstName().equalsIgnoreCase(item.getLastName())) {
        char c1 = item.getFirstName().toUpperCase().charAt(0);
        String f = Character.toString(c1);
        System.out.println(
            "UserListAdapter.onBindViewHolder" + c1);
        message_sort_name.setText(f);
      } else {
        String fName = item.getFirstName();
        String lName = item.getLastName();
        char c1 = fName.toUpperCase().charAt(0);
        char c2 = lName.toUpperCase().charAt(0);
        String f = Character.toString(c1);
        String l = Character.toString(c2);

        System.out.println(
            "UserListAdapter.onBindViewHolder" + c1 + c2);
        message_sort_name.setText(f + l);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    clientName.setText(item.getUserName());


    // An isFile value of "0" means a text message, decoded through EmojiHandler; any other value
    // lets fileType pick a fixed phrase. An unknown file type leaves the text untouched, so a
    // recycled row can keep another client's preview. These comparisons sit outside the try, so a
    // null isFile or fileType throws.
    if (item.getIsFile().equalsIgnoreCase("0")) {
      clientLastMessage.setText(EmojiHandler.decodeJava(item.getLastMessageContent()));
    } else {
      switch (item.getFileType()) {
        case "1":
          clientLastMessage.setText("Has sent an image");
          break;
        case "2":
          clientLastMessage.setText("Has sent a document");
          break;
        case "3":
          clientLastMessage.setText("Has sent a video");
          break;
        case "0":
          clientLastMessage.setText("");
          break;
        default:
          break;
      }
    }
  }
}
