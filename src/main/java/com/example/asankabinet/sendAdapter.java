/*
 * Shows the user's sent orders in a RecyclerView, inflating one sendrecycle row for each sendModel
 * in the list. Binding fills the shop, project and date text from the model. It turns the numeric
 * state and kind codes into fixed labels and a kind-specific background. The delete button is
 * shown and enabled from the model's canDelete flag. A delete tap reads the row's current adapter
 * position and passes that order's project number to the live ssend activity through its static
 * getInstance.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class sendAdapter extends RecyclerView.Adapter<sendAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor; getItemCount and every bind read it directly, so
     * changing it without notifying the adapter would show stale rows.
     */
    List<sendModel> sendList;


    public sendAdapter(Context context, List<sendModel> sendList) {
        this.sendList = sendList;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sendrecycle, parent, false);
        sendAdapter.ViewHolder holder = new sendAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // kindgg first gets the raw kind code, and it is overwritten below only for codes "1" and
        // "2".
        holder.kindgg.setText(sendList.get(position).getKindggc());
        holder.shopnamegg.setText(sendList.get(position).getShopnameggc());
        holder.nameprojgg.setText(sendList.get(position).getNameprojggc());
        holder.horsegg.setText(sendList.get(position).getHorseggc());
        // The fallback label is set first and stays for any state outside "1"–"5"; for example,
        // state "4" selects the fourth label in the chain.
        holder.stategg.setText("وضعیت نامشخص");
        if (sendList.get(position).getStateggc().toString().equals("1")) holder.stategg.setText(" سفارش به کارگاه ارسال شد ");
        else if (sendList.get(position).getStateggc().toString().equals("2")) holder.stategg.setText("سفارش توسط کارگاه دریافت شد ");
        else if (sendList.get(position).getStateggc().toString().equals("3")) holder.stategg.setText("در انتظار تایید نقشه توسط فرستنده ");
        else if (sendList.get(position).getStateggc().toString().equals("4")) holder.stategg.setText("سفارش در حال ساخت ");
        else if (sendList.get(position).getStateggc().toString().equals("5")) holder.stategg.setText("سفارش اماده تحویل");
        // Both visibility and enabled are set on every bind because holders are recycled and would
        // otherwise keep a previous row's delete state.
        holder.deletegg.setVisibility(sendList.get(position).canDelete() ? View.VISIBLE : View.INVISIBLE);
        holder.deletegg.setEnabled(sendList.get(position).canDelete());
        if (sendList.get(position).getKindggc().toString().equals("1")) {
            holder.kindgdg.setBackgroundResource(R.drawable.cutwood1);
            holder.kindgg.setText("برش");
        } else if (sendList.get(position).getKindggc().toString().equals("2")) {
            holder.kindgdg.setBackgroundResource(R.drawable.montag1);
            holder.kindgg.setText("مونتاژ");


        }

    }


    @Override
    public int getItemCount() {
        return sendList.size();
    }

    //we need a viewHolder class that extends recyclerView's Viewholder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        EditText mobileshopgg, numberprojegg,kindgg,shopnamegg,nameprojgg,horsegg,stategg;
        ImageButton chatgg,deletegg,kindgdg;
        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            kindgg=(EditText)itemView.findViewById(R.id.kindg);
            shopnamegg=(EditText)itemView.findViewById(R.id.shopnameg);
            nameprojgg=(EditText)itemView.findViewById(R.id.nameprojg);
            horsegg=(EditText)itemView.findViewById(R.id.horseg);
            stategg=(EditText)itemView.findViewById(R.id.stateg);
            chatgg=(ImageButton) itemView.findViewById(R.id.chatg);
            chatgg.setOnClickListener(this);
            deletegg =(ImageButton)itemView.findViewById(R.id.deleteg);
            // The delete button goes to onClick2 by method reference, while the chat button uses
            // the holder's own onClick.
            deletegg.setOnClickListener(this::onClick2);
            kindgdg=(ImageButton)itemView.findViewById(R.id.kindgd);
        }



        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

        }
        public void onClick2(View view) {

            int position = getAdapterPosition();
            // The position is NO_POSITION while a row is being removed or laid out, and the list
            // may be shorter than a stale position, so both are checked before indexing.
            if (position == RecyclerView.NO_POSITION || position >= sendList.size()) return;
            // The tap is dropped when no ssend activity is alive; otherwise the row's idsend value
            // identifies the order to delete.
            if (ssend.getInstance() != null) ssend.getInstance().deletesend(sendList.get(position).getNumberprojeggc());
        }
    }


}
