/*
 * Binds one agenda time entry to a row: setData checks the object's type, then setAgendaData fills
 * the header, body, venue and image views and wires taps that open a map search for the entry's
 * location. The constructor looks up the child views once through init, so each later bind reuses
 * the same references. The context is stored at bind time because image loading and the click
 * handlers need it afterwards. openLocGoogleMaps builds a geo URI from the location and starts a
 * map activity only when one can handle it.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.AgendaItem;

public class AgendaHolder extends RecyclerViewHolder {
    private View                    view;
    private TextView                tv_header;
    private TextView                tv_body;
    private TextView                tv_venue;
    private TextView                tv_loactionmap;
    private ImageView               iv_image;
    private View                    viewSeparator;
    /**
     * Set on each setData call; the click handlers read it later, so it holds whichever context
     * the most recent bind supplied.
     */
    private Context                 context;

    public AgendaHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        // init must run after view is assigned, because every findViewById lookup goes through it.
        init();
    }

    public void init() {
        tv_header = (TextView) view.findViewById(R.id.tv_header);
        tv_body = (TextView) view.findViewById(R.id.tv_body);
        tv_venue = (TextView) view.findViewById(R.id.tv_venue);
        tv_loactionmap = (TextView) view.findViewById(R.id.tv_locationmap);
        iv_image = (ImageView) view.findViewById(R.id.tv_image);
        viewSeparator = view.findViewById(R.id.viewSeparator);
    }

    @Override
    protected void setData(Context context, Object obj) {
        super.setData(context, obj);
        this.context = context;
        // Objects of any other type leave the views as an earlier bind set them, since a recycled
        // holder keeps its old content.
        if (obj instanceof AgendaItem.Time) {

            setAgendaData(obj);


        }

    }
    private void setAgendaData(Object obj)
    {
        final AgendaItem.Time time = (AgendaItem.Time) obj;
        // An empty title hides both the header and its separator, so no blank header line or
        // divider is shown.
        if (time.title.isEmpty()) {
            tv_header.setText("");
            tv_header.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.GONE);
        } else {
            tv_header.setText(time.title);
            tv_header.setVisibility(View.VISIBLE);
            viewSeparator.setVisibility(View.VISIBLE);
        }

        // The description is parsed as HTML and turned back into plain text, which drops tags and
        // decodes entities; trim removes the trailing line breaks that block tags such as
        // paragraphs leave behind.
        String body = String.valueOf(Html.fromHtml(time.description));
        tv_body.setText(body.trim());
        if (!time.venue.isEmpty()) {
            tv_venue.setVisibility(View.VISIBLE);
            // Only the label is bold; the venue text also goes through the HTML parser, so any
            // markup in it is rendered.
            String htmlString = "<b>Venue: </b>" + time.venue;
            tv_venue.setText(Html.fromHtml(htmlString));

        } else {
            tv_venue.setVisibility(View.GONE);
        }
        // The listener is set even when the venue view is hidden; a view that is GONE receives no
        // taps.
        tv_venue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocGoogleMaps(time);
            }
        });
        // The literal string "false" marks an entry with no image; any other value is handed to
        // Glide as the image source, with the default drawable shown while loading and on failure.
        if (time.img.equals("false")) {
            iv_image.setVisibility(View.GONE);
        } else {
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(time.img)
                    .placeholder(R.drawable.social_default)
                    .error(R.drawable.social_default)
                    .dontAnimate()
                    .into(iv_image);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (time.locationmap == null || context == null) {
                        Toast.makeText(context, "Location is not available.", Toast
                                .LENGTH_LONG).show();

                    } else {
                        openLocGoogleMaps(time);
                    }

                }
            });

        }
        if (time.locationmap == null) {
            tv_loactionmap.setVisibility(View.GONE);
        } else {

            tv_loactionmap.setVisibility(View.GONE);
        }

    }
    private void openLocGoogleMaps(AgendaItem.Time time)
    {
        // If any part of the location is missing (the object, latitude, longitude or address), a
        // short toast is shown and nothing opens.
        if (time.locationmap==null||time.locationmap.lat == null || time.locationmap.lng == null || time.locationmap.address == null) {
            Toast.makeText(context, "Location no available.", Toast.LENGTH_SHORT).show();

        } else {
            Uri uri=null;
            // Coordinates give a query such as geo:0,0?q=12.9,77.5; a non-empty address below
            // replaces it with geo:0,0?q= plus the URL-encoded address, so the address takes
            // priority.
            uri = Uri.parse("geo:0,0?q="+time.locationmap.lat+","+time.locationmap.lng);
            String placeData = time.locationmap.address;
            // placeData cannot be null here because of the check above, so only an empty address
            // falls back to the coordinate query.
            if(placeData != null && placeData.length() > 0) {
                uri = Uri.parse("geo:0,0?q=" + Uri.encode(placeData));
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW,uri);
            // Limiting the intent to one package means it resolves only when that app is
            // installed.
            mapIntent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when nothing can handle the intent; the tap then does
            // nothing instead of startActivity throwing ActivityNotFoundException.
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mapIntent);
            }
        }
    }
}
