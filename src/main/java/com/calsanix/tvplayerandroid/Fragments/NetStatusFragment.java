/*
 * Shows a status strip made of a left image, a text line and a right image, filled either for
 * network status or for client-group messages. The host must let onAttach and onCreateView run
 * first: the context they store is read by the sizing methods, and the views they look up are used
 * there without null checks. Image setters resolve file names against one of two plugin folders
 * from DEFS and show only files that exist. Sizing methods derive pixel sizes from a screen-height
 * percentage held by the NetStatus or MensagemGrupoClientes singleton, and the full-screen
 * variants collapse the text and right image and stretch the left one.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.MensagemGrupoClientes;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.R;

import java.io.File;
import java.io.InputStream;

public class NetStatusFragment extends Fragment   {
    private View netStatusView;
    /**
     * Stored in onAttach and used only to read display metrics, so the sizing and full-screen
     * methods fail if called before the fragment is attached.
     */
    private Context context;
    public RelativeLayout relative_layout_net_status;
    /**
     * Left image slot, which holds the network status icon or, for group messages, the left image
     * and the full-screen images.
     */
    public ImageView image_status;
    /**
     * Right image slot, which holds the network logo or the group-message right image; it is
     * collapsed to 0x0 when no name is configured.
     */
    public ImageView image_logo;
    public TextView info_text;

    @Override
    public void onAttach(Context context){
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        netStatusView = inflater.inflate(R.layout.fragment_net_status,
                container, false);
        relative_layout_net_status =  netStatusView
                .findViewById(R.id.relative_layout_net_status);
        info_text =  netStatusView.findViewById(R.id.info_text);
        image_status =  netStatusView.findViewById(R.id.image_status);
        image_logo =netStatusView.findViewById(R.id.image_logo);

        return netStatusView;
    }
    /**
     * Empties both images and the text but leaves sizes and visibility as they are, so a later
     * sizing or setter call decides the layout.
     */
    public void ClearControl(){
        image_status.setImageDrawable(null);
        image_logo.setImageDrawable(null);
        info_text.setText("");
    }
    /**
     * Loads the right-hand image from the group-message plugin folder. An empty name or a missing
     * file leaves the current image untouched, and any exception is logged rather than thrown.
     */
    public void SetImagemDireita(String NomeImagemDireita) {
        try {

            if (!TextUtils.isEmpty(NomeImagemDireita)){
                Uri uri = Uri.parse(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES + "/" + NomeImagemDireita);
                File file = new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, NomeImagemDireita);
                // The File check guards setImageURI, which is given a bare path Uri; both point at
                // the same folder-plus-name location.
                if (image_logo != null && file.exists()) {
                    image_logo.setFocusable(false);
                    image_logo.setClickable(false);
                    image_logo.setWillNotDraw(false);
                    image_logo.setImageURI(uri);
                    image_logo.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetImagemDireita", ex);
        }
    }

    /**
     * Works like SetImagemDireita but reads from the net-status plugin folder and does not change
     * the focus or click flags.
     */
    public void SetImageLogo(String NomeLogo) {
        try {

            if (!TextUtils.isEmpty(NomeLogo)){
                Uri uri = Uri.parse(DEFS.PATH_PLUGIN_NET_STATUS + "/" + NomeLogo);
                File file = new File(DEFS.PATH_PLUGIN_NET_STATUS, NomeLogo);
                if (image_logo != null && file.exists()) {
                    image_logo.setImageURI(uri);
                    image_logo.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetImageLogo", ex);
        }
    }

    public void SetImagemEsquerda(String NomeImagemEsquerda) {
        try {

            // The non-focusable, non-clickable and drawing-enabled flags are applied even when no
            // image name is given.
            if (image_status != null) {
                image_status.setFocusable(false);
                image_status.setClickable(false);
                image_status.setWillNotDraw(false);


                if (!TextUtils.isEmpty(NomeImagemEsquerda)) {
                    Uri uri = Uri.parse(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES + "/" + NomeImagemEsquerda);
                    File file = new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, NomeImagemEsquerda);
                    if (image_status != null && file.exists()) {
                        image_status.setImageURI(uri);
                        image_status.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetImagemEsquerda", ex);
        }
    }

    /**
     * Chooses the left image: true selects the bundled offline asset, and false selects a named
     * file from the net-status folder.
     */
    public void SetImageStatus(boolean status, String NomeImageStatus) {
        try {

            if (image_status != null) {
                image_status.setFocusable(false);
                image_status.setClickable(false);
                image_status.setWillNotDraw(false);

                if (status) {
                    // Read from the main activity's assets rather than the plugin folder, so it
                    // does not depend on downloaded files; the stream is closed once the Drawable
                    // has been decoded.
                    InputStream ims = Utils.GetMainActivity().getAssets().open("images/offline.png");
                    // load image as Drawable
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    image_status.setImageDrawable(d);
                } else{
                    if (!TextUtils.isEmpty(NomeImageStatus)) {
                        Uri uri = Uri.parse(DEFS.PATH_PLUGIN_NET_STATUS + "/" + NomeImageStatus);
                        File file = new File(DEFS.PATH_PLUGIN_NET_STATUS, NomeImageStatus);

                        if (image_status != null && file.exists()) {
                            image_status.setImageURI(uri);
                            image_status.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetImageStatus", ex);
        }
    }

    /**
     * Sizes the strip for network status: the text height, the status image and the logo all use
     * the same square size, taken as a percentage of the screen height.
     */
    public void SetSizeNetStatus() {
        Log.e("Debug_TvPlayer", "NetStatus.getInstance().GetTamanho(): " + NetStatus.getInstance().GetTamanho());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen with
        // GetTamanho() returning 10 gives 1080*10/100 = 108 pixels.
        int size = heightPixels * NetStatus.getInstance().GetTamanho() / 100;
        info_text.getLayoutParams().height = size;

        Log.e("Debug_TvPlayer", "displayMetrics.widthPixels: " + displayMetrics.widthPixels);
        Log.e("Debug_TvPlayer", "displayMetrics.heightPixels: " + displayMetrics.heightPixels);
        image_status.getLayoutParams().height = size;
        image_status.getLayoutParams().width = size;

        // With no logo name, the logo is cleared and shrunk to 0x0 so it takes no space in the
        // strip.
        if (TextUtils.isEmpty(NetStatus.getInstance().GetNomeLogo())) {
            image_logo.setImageDrawable(null);
            image_logo.getLayoutParams().height = 0;
            image_logo.getLayoutParams().width = 0;
            Log.e("Debug_TvPlayer", "displayMetrics.isEmpty: ");
        } else {
            Log.e("Debug_TvPlayer", "displayMetrics. not isEmpty: ");
            image_logo.getLayoutParams().height = size;
            image_logo.getLayoutParams().width = size;
        }
    }

    /**
     * Turns the strip into one full-screen image for network status: the text and logo are
     * collapsed and hidden, and the status image is stretched over the area above the bottom bar.
     */
    public void SetImagemTelaCheiaNetStatus(){

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        info_text.getLayoutParams().height = 0;
        info_text.getLayoutParams().width = 0;

        image_logo.getLayoutParams().height = 0;
        image_logo.getLayoutParams().width = 0;

        // The height is the screen height minus the bar, for example 1080 - 60 = 1020 pixels if
        // GetBottomBarHeight() returns 60.
        image_status.getLayoutParams().height = displayMetrics.heightPixels - NetStatus.getInstance().GetBottomBarHeight();
        image_status.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        Log.e("Debug_TvPlayer", "image_status.getLayoutParams().width: " + image_status.getLayoutParams().width);

        image_status.setPadding(0,0,0,0);
        info_text.setVisibility(View.INVISIBLE);
        image_logo.setVisibility(View.INVISIBLE);
        image_status.setBackgroundColor(Color.WHITE);
        // FIT_XY stretches the image to fill the view exactly, ignoring its aspect ratio, with
        // white behind any transparent parts.
        image_status.setScaleType(ImageView.ScaleType.FIT_XY);

        // Passing false skips the offline asset and loads the configured full-screen file from the
        // net-status folder.
        SetImageStatus(false, NetStatus.getInstance().GetImagemTelaCheia());
    }

    /**
     * Uses the same full-screen layout as SetImagemTelaCheiaNetStatus, but the image comes from
     * the group-message plugin.
     */
    public void SetImagemTelaCheiaMensagemGrupoClientes(){

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        info_text.getLayoutParams().height = 0;
        info_text.getLayoutParams().width = 0;

        image_logo.getLayoutParams().height = 0;
        image_logo.getLayoutParams().width = 0;

        image_status.getLayoutParams().height = displayMetrics.heightPixels - NetStatus.getInstance().GetBottomBarHeight();
        image_status.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        Log.e("Debug_TvPlayer", "image_status.getLayoutParams().width: " + image_status.getLayoutParams().width);

        image_status.setPadding(0,0,0,0);
        info_text.setVisibility(View.INVISIBLE);
        image_logo.setVisibility(View.INVISIBLE);
        image_status.setBackgroundColor(Color.WHITE);
        image_status.setScaleType(ImageView.ScaleType.FIT_XY);

        // SetImagemEsquerda is used here because it reads from the group-message folder, unlike
        // SetImageStatus.
        SetImagemEsquerda(MensagemGrupoClientes.getInstance().GetImagemTelaCheia());
    }

    /**
     * Sizes the strip for group messages: each image slot gets the square size only when its image
     * name is set, and is otherwise cleared and collapsed to 0x0.
     */
    public void SetSizeMensagemGrupoClientes() {


        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int size = heightPixels * MensagemGrupoClientes.getInstance().GetTamanho() / 100;

        info_text.getLayoutParams().height = size;

        if (TextUtils.isEmpty(MensagemGrupoClientes.getInstance().GetImagemEsquerda())) {
            image_status.setImageDrawable(null);
            image_status.getLayoutParams().height = 0;
            image_status.getLayoutParams().width = 0;
        } else {
            image_status.getLayoutParams().height = size;
            image_status.getLayoutParams().width = size;
        }

        if (TextUtils.isEmpty(MensagemGrupoClientes.getInstance().GetImagemDireita())) {
            image_logo.setImageDrawable(null);
            image_logo.getLayoutParams().height = 0;
            image_logo.getLayoutParams().width = 0;
            Log.e("Debug_TvPlayer", "displayMetrics.isEmpty: ");
        } else {
            Log.e("Debug_TvPlayer", "displayMetrics. not isEmpty: ");
            image_logo.getLayoutParams().height = size;
            image_logo.getLayoutParams().width = size;
        }


    }

    public void SetOpacidade(int opacidade) {
        // Maps a 0-100 percentage to a 0-255 alpha on the strip background; for example, 50 gives
        // 50*255/100 = 127.
        relative_layout_net_status.getBackground().setAlpha(opacidade * 255 / 100);
    }

    /**
     * Shows the text again after a full-screen mode has hidden it and set its width to 0, and lets
     * the width follow the content.
     */
    public void SetText(String text) {
        info_text.setVisibility(View.VISIBLE);
        info_text.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        info_text.setText(text);
        info_text.refreshDrawableState();
    }
}
