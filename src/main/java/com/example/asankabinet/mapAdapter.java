/*
 * Binds a list of mapModel rows to RecyclerView cards and turns each card's buttons into calls on
 * the map singleton, passing the row's id. The adapter keeps the caller's list by reference, so
 * edits to that list show only after the owner notifies the adapter. onBindViewHolder fills the
 * text and the lock state for each row. The ViewHolder wires its buttons once, when it is created.
 * On a click it looks up the current adapter position to find the row, so a recycled holder acts
 * on the row it shows now.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class mapAdapter extends RecyclerView.Adapter<mapAdapter.ViewHolder> {
    /**
     * Holds the same list object the constructor received, not a copy. Every position lookup below
     * reads from it, so it must not shrink between a bind or click and that lookup.
     */
    List<mapModel> mapList;

    public mapAdapter(Context ctx, List<mapModel> mapLis) {
        this.mapList = mapLis;
    }

    public mapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself. The
        // parent is still passed so that the layout's root parameters are resolved against it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maprecycle, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        mapModel model = this.mapList.get(position);
        // A locked row keeps its text but gets a lock glyph after its project name. All its action
        // buttons are disabled and the card is dimmed to 62% opacity.
        boolean locked = model.isOrderLocked();
        holder.projectnamemap.setText(model.getProjectnamemap() + (locked ? "  🔒" : ""));
        holder.idmap.setText(model.getId());
        holder.numberkabin.setText(model.getNumberkabin());
        holder.numberpart.setText(model.getNumberpart());
        // The enabled flags and the alpha are set on every bind, for locked and unlocked rows
        // alike, because holders are reused. Otherwise a view that last showed a locked row would
        // stay disabled and dim when it shows an unlocked one.
        holder.deleteqmap.setEnabled(!locked);
        holder.btneditmap.setEnabled(!locked);
        holder.sendmap.setEnabled(!locked);
        holder.base.setEnabled(!locked);
        holder.wall.setEnabled(!locked);
        holder.tall.setEnabled(!locked);
        holder.dbase.setEnabled(!locked);
        holder.dtall.setEnabled(!locked);
        holder.konji.setEnabled(!locked);
        holder.extrapart.setEnabled(!locked);
        holder.itemView.setAlpha(locked ? 0.62f : 1.0f);
    }

    /**
     * The count follows the shared list's size at the moment RecyclerView asks for it.
     */
    public int getItemCount() {
        return this.mapList.size();
    }

    /**
     * This is a non-static inner class so its click handlers can reach the enclosing adapter's
     * mapList. Its views are looked up once here rather than on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        Button base;
        Button dbase;
        Button dtall;
        ImageButton btneditmap;
        ImageButton deleteqmap;
        Button extrapart;
        Button konji;
        TextView numberkabin;
        TextView numberpart;
        TextView idmap;
        TextView projectnamemap;
        ImageButton sendmap;
        Button tall;
        Button wall;

        public ViewHolder(View itemview) {
            super(itemview);
            this.numberkabin =itemView.findViewById(R.id.numberkabin);
            this.numberpart =itemView .findViewById(R.id.numberpart);
            this.projectnamemap = itemView .findViewById(R.id.nameprojectmap);
            this.idmap =itemView. findViewById(R.id.idmap);
            ImageButton deleteboutonmap =itemView. findViewById(R.id.deleteqmap);
            deleteqmap = deleteboutonmap;
            // Only the delete button uses the holder itself as its listener, which routes it to
            // onClick below. Every other button gets an anonymous listener that forwards to a
            // numbered onClickN method.
            deleteboutonmap.setOnClickListener(this);
            ImageButton btneditboutonmap = itemView. findViewById(R.id.updateqmap);
            btneditmap = btneditboutonmap;
            btneditboutonmap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick2(v);
                }
            });
            ImageButton btnsendboutonmap = itemView. findViewById(R.id.sendqmap);
            sendmap = btnsendboutonmap;
            btnsendboutonmap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick3(v);
                }
            });
            Button ibase = itemView. findViewById(R.id.base);
            base = ibase;
            ibase.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick4(v);
                }
            });
            Button iwall = itemView. findViewById(R.id.wall);
            wall = iwall;
            iwall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick5(v);
                }
            });
            Button itall = itemView. findViewById(R.id.tallt);
            tall = itall;
            itall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick6(v);
                }
            });
            Button idbase = itemView. findViewById(R.id.drawer);
            dbase = idbase;
            idbase.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick7(v);
                }
            });
            Button idtall = itemView. findViewById(R.id.talld);
            dtall = idtall;
            idtall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick8(v);
                }
            });
            Button ikonji = itemView. findViewById(R.id.konji);
            konji = ikonji;
            ikonji.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick9(v);
                }
            });
            Button iextrapart = itemView. findViewById(R.id.extrapartt);
            extrapart = iextrapart;
            iextrapart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick11(v);
                }
            });
        }

        public void onClick(View view) {
            // The position is read at click time, not captured at bind time, so a holder reused
            // for another row deletes that row's id. NO_POSITION occurs while the item is being
            // removed or the adapter is waiting for a layout pass, and the click is dropped in
            // that case.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            map.getInstance().deletefromserver(mapAdapter.this.mapList.get(position).getId());
        }

        /**
         * Each handler from here on keeps the same NO_POSITION guard and passes the row's id to
         * its own method on the map singleton.
         */
        public void onClick2(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().entrancecut2(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick3(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // This sends the stored project name, without the lock glyph that onBindViewHolder
            // adds only to the displayed text.
            map.getInstance().sendprojecttoserver(mapAdapter.this.mapList.get(position).getId(), mapAdapter.this.mapList.get(position).getProjectnamemap());
        }

        public void onClick4(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().baseentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick5(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().wallentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick6(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().tallentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick7(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().dbaseentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick8(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().dtallentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick9(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().konjientrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }

        public void onClick11(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            map.getInstance().partmapentrance(mapAdapter.this.mapList.get(getAdapterPosition()).getId());
        }
    }
}
