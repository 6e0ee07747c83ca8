/*
 * Shows a list of partmapModel rows in a RecyclerView, each as editable inputs plus a mat spinner,
 * and hands save and delete to the mappart singleton. onBindViewHolder copies every field of the
 * row's model into its inputs, and there is no draft store, so a row that is bound again shows the
 * list values again. The delete button reports the row's adapter position to mappart. The edit
 * button sends the current input values with that position, then picks the edit button's
 * background from the integer mappart returns.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class  partmapAdapter extends RecyclerView.Adapter<partmapAdapter.ViewHolder>{
    /**
     * The caller's list is held by reference; the adapter reads it by index and never changes it.
     */
    List<partmapModel> partmapList;
    int checkeditdone;

    /**
     * Every holder shares this field, and each click overwrites it with the clicked row's
     * position.
     */
    int position;


    public partmapAdapter(Context cxt, List<partmapModel> userList){
        this.partmapList = userList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View partmapView = inflater.inflate(R.layout.partmaprecycle,parent, false);
        ViewHolder viewHolder = new ViewHolder(partmapView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(partmapAdapter.ViewHolder holder,  int position) {


        // Row numbers start at 1, so position 0 shows "1".
        holder.radif.setText(String.valueOf(position + 1));
        holder.lenpp.setText(partmapList.get(position).getLen());
        holder.widpp.setText(partmapList.get(position).getWid());
        holder.numpp.setText(partmapList.get(position).getNum());
        holder.chekturnpp.setChecked(partmapList.get(position).isChekturn());
        holder.ckekgazorpp.setChecked(partmapList.get(position).isChekgazor());
        holder.sl1pp.setSelection(partmapList.get(position).getSl1());
        holder.sl2pp.setSelection(partmapList.get(position).getSl2());
        holder.wl1pp.setSelection(partmapList.get(position).getSw1());
        holder.wl2pp.setSelection(partmapList.get(position).getSw2());
        // mat is stored as text; Integer.parseInt turns e.g. "2" into spinner index 2 and throws
        // NumberFormatException for null or non-digit text.
        holder.mat.setSelection(Integer.parseInt(partmapList.get(position).getMat()));
    }

    @Override
    public int getItemCount() {
        return partmapList.size();
    }
    /**
     * Looks up its views once when created and keeps them for every row it is later bound to; both
     * button listeners are set here, delete to onClick and edit to onClick2.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        EditText seriall;
        Spinner mat;
        TextView radif;
        EditText lenpp;
        EditText widpp;
        EditText numpp;
        Spinner sl1pp;
        Spinner sl2pp;
        Spinner wl1pp;
        Spinner wl2pp;
        CheckBox chekturnpp;
        CheckBox ckekgazorpp;
        ImageButton btnedit;
        ImageButton btnDeletee;
        private Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mat= (Spinner)itemView.findViewById(R.id.mat);
            radif = (TextView)itemView.findViewById(R.id.raddif);
            lenpp = (EditText) itemView.findViewById(R.id.lenp);
            widpp= (EditText) itemView.findViewById(R.id.widp);
            numpp= (EditText) itemView.findViewById(R.id.nump);
            sl1pp=(Spinner) itemView.findViewById(R.id.sl1p);
            sl2pp=(Spinner) itemView.findViewById(R.id.sl2p);
            wl1pp=(Spinner) itemView.findViewById(R.id.sw1p);
            wl2pp=(Spinner) itemView.findViewById(R.id.sw2p);
            chekturnpp= (CheckBox)itemView.findViewById(R.id.checkturnp);
            ckekgazorpp=(CheckBox)itemView.findViewById(R.id.checkgazp);
            btnedit = (ImageButton)itemView.findViewById(R.id.editpartq);
            btnDeletee = (ImageButton)itemView.findViewById(R.id.deletepartq);

            // View Holder Item Click Listener
            btnDeletee.setOnClickListener(this);

            btnedit.setOnClickListener(this::onClick2);
        }

        @Override
        public void onClick(View view) {

            // The adapter position is the row's index in partmapList, and it is what mappart
            // receives.
            position = getAdapterPosition();
           mappart.getInstance().partdeletfromserver(position);
        }

        public void onClick2(View view) {

            position = getAdapterPosition();
            int chekt,chekg;
            // Checkbox states go to mappart as 1 for checked and 0 for unchecked.
            if(chekturnpp.isChecked()==true) {
                chekt=1;
            }
            else  { chekt=0;}

            if(ckekgazorpp.isChecked()==true) {
              chekg=1;
            }
            else { chekg=0 ;}
            // Spinners send their selected positions; mat's position is turned into text, e.g. 2
            // becomes "2", the same form that onBindViewHolder parses back.
            int checkeditdone=mappart.getInstance().partedit(lenpp.getText().toString(),widpp.getText().toString(),numpp.getText().toString(),chekt,chekg,sl1pp.getSelectedItemPosition() ,sl2pp.getSelectedItemPosition() ,wl1pp.getSelectedItemPosition() ,wl2pp.getSelectedItemPosition(),position,String.valueOf(mat.getSelectedItemPosition() ));
            // Result code 10 shows the chek background, 20 shows sync2, and any other value shows
            // sync.
            if(checkeditdone==10)btnedit.setBackgroundResource(R.drawable.chek);
            else if(checkeditdone==20)btnedit.setBackgroundResource(R.drawable.sync2);
           else btnedit.setBackgroundResource(R.drawable.sync);

            if(checkeditdone==10)btnedit.setBackgroundResource(R.drawable.chek);
            else if(checkeditdone==20)btnedit.setBackgroundResource(R.drawable.sync2);
          else btnedit.setBackgroundResource(R.drawable.sync);


            if(checkeditdone==10) {
                btnedit.setBackgroundResource(R.drawable.chek);
            }
            else  if(checkeditdone ==20) {
                btnedit.setBackgroundResource(R.drawable.sync2);
            }
            else btnedit.setBackgroundResource(R.drawable.sync) ;
        }
    }
}
