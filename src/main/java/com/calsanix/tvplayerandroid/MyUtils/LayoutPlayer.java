/*
 * Reads a player screen layout from JSON and applies it to an Android activity: an optional top
 * bar and footer bar, each able to show a clock, a date or ID text, a logo and a scrolling strip,
 * plus the content area and the fragments inside it. The constructor parses the layout once into
 * the fields below and saves the raw strings locally. BuildLayout then anchors the rotating
 * containers for the terminal orientation, styles each shown bar through BuildLayoutTop and
 * BuildLayoutBottom, and adds the content fragments through BuildFragments. AnimateFeed, StopFeed
 * and SetVisibility act on the bars afterwards.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.calsanix.tvplayerandroid.Fragments.LayoutBar;
import com.calsanix.tvplayerandroid.Fragments.NetStatusFragment;
import com.calsanix.tvplayerandroid.Fragments.PainelSenhaAtual;
import com.calsanix.tvplayerandroid.Fragments.PainelSenhaData;
import com.calsanix.tvplayerandroid.Fragments.PainelSenhaLog;
import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutPlayer {

    /**
     * Master switches per bar and per element. They start false, so the short constructor, or a
     * layout that fails to parse, leaves every bar and element off. BuildLayout reads the two
     * ExibeLayout flags and the two ExibeBarra flags; the other Exibe flags decide, inside the
     * build methods, whether an element is styled and shown or detached from its parent view.
     */
    private boolean TopExibeLayout = false;
    private boolean BottomExibeLayout = false;
    private boolean TopExibeLogo = false;
    private boolean TopExibeRelogio = false;
    private boolean TopExibeTexto = false;
    private boolean TopExibeBarra = false;
    private boolean BottomExibeLogo = false;
    private boolean BottomExibeRelogio = false;
    private boolean BottomExibeTexto = false;
    private boolean BottomExibeBarra = false;

    /**
     * Posicao values are read by SetViewPosition and by the strip anchoring rules: 0 means the
     * left edge, 2 the right edge, and any other value adds no edge rule at all.
     */
    private int TopPosicaoRelogio;
    private int TopPosicaoLogo;
    private int TopPosicaoTexto;
    /**
     * Kept as Object because the key may hold either a JSONArray of byte values or JSON null; the
     * type is checked only when the top bar is built.
     */
    private Object TopLogo;
    /**
     * Colour strings hold hex digits without the leading hash; every reader prepends one before
     * Color.parseColor, so a stored FF0000 is parsed as #FF0000 and an eight-digit value carries
     * its alpha first.
     */
    private String TopRelogioCorFonte;
    private String TopRelogioCorBorda;
    /**
     * NumCores picks between a solid fill from Cor1 alone (1 or less) and a gradient over the
     * first 2, 3 or 4 Cor fields.
     */
    private int TopRelogioNumCores;
    private String TopRelogioCor1;
    private String TopRelogioCor2;
    private String TopRelogioCor3;
    private String TopRelogioCor4;
    private int TopRelogioPorcentagem1;
    private int TopRelogioPorcentagem2;
    private int TopRelogioPorcentagem3;
    private int TopRelogioPorcentagem4;
    /**
     * Gradient direction in degrees; only 0, 45, 90 and 135 map to an orientation, any other value
     * keeps the drawable's default.
     */
    private int TopRelogioAngulo;
    /**
     * Corner values for the clock background; each positive value v becomes a radius of 377 / v
     * truncated to an int, while zero or a negative value gives a square corner.
     */
    private double TopRelogioBordaTopLeft;
    private double TopRelogioBordaTopRight;
    private double TopRelogioBordaBottomLeft;
    private double TopRelogioBordaBottomRight;
    /**
     * 0 makes the text element show the date and 1 the ID; any other value leaves the element
     * shown and coloured but neither positioned nor filled.
     */
    private int TopTextoTipoTexto;
    private String TopTextoFormato;
    /**
     * When true, the text element gets a fully transparent background instead of the bordered
     * fill, and its border and Cor fields are not read.
     */
    private boolean TopTextoTransparente;
    private String TopTextoCorFonte;
    private String TopTextoCorBorda;
    private int TopTextoNumCores;
    private String TopTextoCor1;
    private String TopTextoCor2;
    private String TopTextoCor3;
    private String TopTextoCor4;
    private int TopTextoPorcentagem1;
    private int TopTextoPorcentagem2;
    private int TopTextoPorcentagem3;
    private int TopTextoPorcentagem4;
    private int TopTextoAngulo;
    private double TopTextoBordaTopLeft;
    private double TopTextoBordaTopRight;
    private double TopTextoBordaBottomLeft;
    private double TopTextoBordaBottomRight;
    private String TopBarraCorFonte;
    private int TopBarraVelocidade;
    /**
     * Passed unchanged to LayoutBar.SetBar by AnimateFeed when the top strip is started.
     */
    private int TopBarraTipoTexto;
    private int TopBarraTamanho;
    private int TopBarraNumCores;
    private String TopBarraCor1;
    private String TopBarraCor2;
    private String TopBarraCor3;
    private String TopBarraCor4;
    private int TopBarraPorcentagem1;
    private int TopBarraPorcentagem2;
    private int TopBarraPorcentagem3;
    private int TopBarraPorcentagem4;
    private int TopBarraAngulo;

    /**
     * Footer counterparts of the Top fields above, with the same formats and ranges, read by the
     * Bottom methods.
     */
    private int BottomPosicaoRelogio;
    private int BottomPosicaoLogo;
    private int BottomPosicaoTexto;
    private Object BottomLogo;
    private String BottomRelogioCorFonte;
    private String BottomRelogioCorBorda;
    private int BottomRelogioNumCores;
    private String BottomRelogioCor1;
    private String BottomRelogioCor2;
    private String BottomRelogioCor3;
    private String BottomRelogioCor4;
    private int BottomRelogioPorcentagem1;
    private int BottomRelogioPorcentagem2;
    private int BottomRelogioPorcentagem3;
    private int BottomRelogioPorcentagem4;
    private int BottomRelogioAngulo;
    private double BottomRelogioBordaTopLeft;
    private double BottomRelogioBordaTopRight;
    private double BottomRelogioBordaBottomLeft;
    private double BottomRelogioBordaBottomRight;
    private int BottomTextoTipoTexto;
    private String BottomTextoCorFonte;
    private String BottomTextoFormato;
    private boolean BottomTextoTransparente;
    private String BottomTextoCorBorda;
    private int BottomTextoNumCores;
    private String BottomTextoCor1;
    private String BottomTextoCor2;
    private String BottomTextoCor3;
    private String BottomTextoCor4;
    private int BottomTextoPorcentagem1;
    private int BottomTextoPorcentagem2;
    private int BottomTextoPorcentagem3;
    private int BottomTextoPorcentagem4;
    private int BottomTextoAngulo;
    private double BottomTextoBordaTopLeft;
    private double BottomTextoBordaTopRight;
    private double BottomTextoBordaBottomLeft;
    private double BottomTextoBordaBottomRight;
    private String BottomBarraCorFonte;
    private int BottomBarraVelocidade;
    private int BottomBarraTipoTexto;
    private int BottomBarraTamanho;
    private int BottomBarraNumCores;
    private String BottomBarraCor1;
    private String BottomBarraCor2;
    private String BottomBarraCor3;
    private String BottomBarraCor4;
    private int BottomBarraPorcentagem1;
    private int BottomBarraPorcentagem2;
    private int BottomBarraPorcentagem3;
    private int BottomBarraPorcentagem4;
    private int BottomBarraAngulo;

    /**
     * Both come from the constructor; the manager finds the top, footer and net-status fragments
     * by their container ids, and the activity is used to find container views and to open
     * fragment transactions.
     */
    private FragmentManager fragmentManager;
    private Activity mainActivity;

    /**
     * Content rectangles, each with X, Y, Largura and Altura given in percent of the content area.
     * It stays null when the second constructor string does not parse, and BuildFragments then
     * uses one full-screen rectangle.
     */
    private JSONArray layoutTelaArray;

    /**
     * Builds a player with no layout data: every flag stays false and the rectangle list stays
     * null, so BuildLayout hides both bars and, unless the terminal type is 4, BuildFragments
     * fills the area with a single video fragment.
     */
    public LayoutPlayer(View contentLayout, FragmentManager fragmentManager, Activity activity) {
        this.fragmentManager = fragmentManager;
        this.mainActivity = activity;
    }

    /**
     * Parses the layout JSON, using only the first array element, into the fields, and the second
     * string into the content rectangles. The two parses are guarded separately, so a bad layout
     * does not stop the rectangles from loading, nor the reverse.
     */
    public LayoutPlayer(String strLayout, String layoutTelaStr, View contentLayout, FragmentManager fragmentManager, Activity activity) {
        try {
            this.fragmentManager = fragmentManager;
            this.mainActivity = activity;

            // Text that is not a JSON array, or an empty array, throws here or on the next line,
            // before anything is saved, and lands in the catch with every flag still false.
            JSONArray jsonArray = new JSONArray(strLayout);
            JSONObject jsonLayout = jsonArray.getJSONObject(0);
            // The raw layout is written to layout.txt as soon as its first element parses, so the
            // file is kept even when a later key read fails.
            Utils.SaveDataLocal(DEFS.PATH_BASE, strLayout, "layout.txt");
            // Each key must be present and have exactly the JSON type that its cast expects.
            // Booleans must be JSON booleans and integers must be integral literals; the Borda
            // fields are read as numbers, so 2 and 2.0 both do. A missing key or a wrong type
            // jumps to the catch below. Fields read before the failure keep their values, and
            // both bars are switched off.
            TopExibeLayout = (boolean) jsonLayout.get("TopExibeLayout");
            BottomExibeLayout = (boolean) jsonLayout.get("BottomExibeLayout");
            TopExibeLogo = (boolean) jsonLayout.get("TopExibeLogo");
            TopExibeRelogio = (boolean) jsonLayout.get("TopExibeRelogio");
            TopExibeTexto = (boolean) jsonLayout.get("TopExibeTexto");
            TopExibeBarra = (boolean) jsonLayout.get("TopExibeBarra");
            TopPosicaoRelogio = (int) jsonLayout.get("TopPosicaoRelogio");
            TopPosicaoLogo = (int) jsonLayout.get("TopPosicaoLogo");
            TopPosicaoTexto = (int) jsonLayout.get("TopPosicaoTexto");
            // Read without a cast so that both a JSONArray and JSON null can be held.
            TopLogo = jsonLayout.get("TopLogo");
            TopRelogioCorFonte = (String) jsonLayout.get("TopRelogioCorFonte");
            TopRelogioCorBorda = (String) jsonLayout.get("TopRelogioCorBorda");
            TopRelogioNumCores = (int) jsonLayout.get("TopRelogioNumCores");
            TopRelogioCor1 = (String) jsonLayout.get("TopRelogioCor1");
            TopRelogioCor2 = (String) jsonLayout.get("TopRelogioCor2");
            TopRelogioCor3 = (String) jsonLayout.get("TopRelogioCor3");
            TopRelogioCor4 = (String) jsonLayout.get("TopRelogioCor4");
            TopRelogioPorcentagem1 = (int) jsonLayout.get("TopRelogioPorcentagem1");
            TopRelogioPorcentagem2 = (int) jsonLayout.get("TopRelogioPorcentagem2");
            TopRelogioPorcentagem3 = (int) jsonLayout.get("TopRelogioPorcentagem3");
            TopRelogioPorcentagem4 = (int) jsonLayout.get("TopRelogioPorcentagem4");
            TopRelogioAngulo = (int) jsonLayout.get("TopRelogioAngulo");
            TopRelogioBordaTopLeft = jsonLayout.getDouble("TopRelogioBordaTopLeft");
            TopRelogioBordaTopRight = jsonLayout.getDouble("TopRelogioBordaTopRight");
            TopRelogioBordaBottomLeft = jsonLayout.getDouble("TopRelogioBordaBottomLeft");
            TopRelogioBordaBottomRight = jsonLayout.getDouble("TopRelogioBordaBottomRight");
            TopTextoTipoTexto = (int) jsonLayout.get("TopTextoTipoTexto");
            TopTextoFormato = (String) jsonLayout.get("TopTextoFormato");
            TopTextoTransparente = (boolean) jsonLayout.get("TopTextoTransparente");
            TopTextoCorFonte = (String) jsonLayout.get("TopTextoCorFonte");
            TopTextoCorBorda = (String) jsonLayout.get("TopTextoCorBorda");
            TopTextoNumCores = (int) jsonLayout.get("TopTextoNumCores");
            TopTextoCor1 = (String) jsonLayout.get("TopTextoCor1");
            TopTextoCor2 = (String) jsonLayout.get("TopTextoCor2");
            TopTextoCor3 = (String) jsonLayout.get("TopTextoCor3");
            TopTextoCor4 = (String) jsonLayout.get("TopTextoCor4");
            TopTextoPorcentagem1 = (int) jsonLayout.get("TopTextoPorcentagem1");
            TopTextoPorcentagem2 = (int) jsonLayout.get("TopTextoPorcentagem2");
            TopTextoPorcentagem3 = (int) jsonLayout.get("TopTextoPorcentagem3");
            TopTextoPorcentagem4 = (int) jsonLayout.get("TopTextoPorcentagem4");
            TopTextoAngulo = (int) jsonLayout.get("TopTextoAngulo");
            TopTextoBordaTopLeft = jsonLayout.getDouble("TopTextoBordaTopLeft");
            TopTextoBordaTopRight = jsonLayout.getDouble("TopTextoBordaTopRight");
            TopTextoBordaBottomLeft = jsonLayout.getDouble("TopTextoBordaBottomLeft");
            TopTextoBordaBottomRight = jsonLayout.getDouble("TopTextoBordaBottomRight");
            TopBarraCorFonte = (String) jsonLayout.get("TopBarraCorFonte");
            TopBarraVelocidade = (int) jsonLayout.get("TopBarraVelocidade");
            TopBarraTipoTexto = (int) jsonLayout.get("TopBarraTipoTexto");
            TopBarraTamanho = (int) jsonLayout.get("TopBarraTamanho");
            TopBarraNumCores = (int) jsonLayout.get("TopBarraNumCores");
            TopBarraCor1 = (String) jsonLayout.get("TopBarraCor1");
            TopBarraCor2 = (String) jsonLayout.get("TopBarraCor2");
            TopBarraCor3 = (String) jsonLayout.get("TopBarraCor3");
            TopBarraCor4 = (String) jsonLayout.get("TopBarraCor4");
            TopBarraPorcentagem1 = (int) jsonLayout.get("TopBarraPorcentagem1");
            TopBarraPorcentagem2 = (int) jsonLayout.get("TopBarraPorcentagem2");
            TopBarraPorcentagem3 = (int) jsonLayout.get("TopBarraPorcentagem3");
            TopBarraPorcentagem4 = (int) jsonLayout.get("TopBarraPorcentagem4");
            TopBarraAngulo = (int) jsonLayout.get("TopBarraAngulo");

            BottomExibeLogo = (boolean) jsonLayout.get("BottomExibeLogo");
            BottomExibeRelogio = (boolean) jsonLayout.get("BottomExibeRelogio");
            BottomExibeTexto = (boolean) jsonLayout.get("BottomExibeTexto");
            BottomExibeBarra = (boolean) jsonLayout.get("BottomExibeBarra");
            BottomPosicaoRelogio = (int) jsonLayout.get("BottomPosicaoRelogio");
            BottomPosicaoLogo = (int) jsonLayout.get("BottomPosicaoLogo");
            BottomPosicaoTexto = (int) jsonLayout.get("BottomPosicaoTexto");
            // Same untyped read as TopLogo, for the same two kinds of value.
            BottomLogo = jsonLayout.get("BottomLogo");
            BottomRelogioCorFonte = (String) jsonLayout.get("BottomRelogioCorFonte");
            BottomRelogioCorBorda = (String) jsonLayout.get("BottomRelogioCorBorda");
            BottomRelogioNumCores = (int) jsonLayout.get("BottomRelogioNumCores");
            BottomRelogioCor1 = (String) jsonLayout.get("BottomRelogioCor1");
            BottomRelogioCor2 = (String) jsonLayout.get("BottomRelogioCor2");
            BottomRelogioCor3 = (String) jsonLayout.get("BottomRelogioCor3");
            BottomRelogioCor4 = (String) jsonLayout.get("BottomRelogioCor4");
            BottomRelogioPorcentagem1 = (int) jsonLayout.get("BottomRelogioPorcentagem1");
            BottomRelogioPorcentagem2 = (int) jsonLayout.get("BottomRelogioPorcentagem2");
            BottomRelogioPorcentagem3 = (int) jsonLayout.get("BottomRelogioPorcentagem3");
            BottomRelogioPorcentagem4 = (int) jsonLayout.get("BottomRelogioPorcentagem4");
            BottomRelogioAngulo = (int) jsonLayout.get("BottomRelogioAngulo");
            BottomRelogioBordaTopLeft = jsonLayout.getDouble("BottomRelogioBordaTopLeft");
            BottomRelogioBordaTopRight = jsonLayout.getDouble("BottomRelogioBordaTopRight");
            BottomRelogioBordaBottomLeft = jsonLayout.getDouble("BottomRelogioBordaBottomLeft");
            BottomRelogioBordaBottomRight = jsonLayout.getDouble("BottomRelogioBordaBottomRight");
            BottomTextoTipoTexto = (int) jsonLayout.get("BottomTextoTipoTexto");
            BottomTextoCorFonte = (String) jsonLayout.get("BottomTextoCorFonte");
            BottomTextoFormato = (String) jsonLayout.get("BottomTextoFormato");
            BottomTextoTransparente = (boolean) jsonLayout.get("BottomTextoTransparente");
            BottomTextoCorBorda = (String) jsonLayout.get("BottomTextoCorBorda");
            BottomTextoNumCores = (int) jsonLayout.get("BottomTextoNumCores");
            BottomTextoCor1 = (String) jsonLayout.get("BottomTextoCor1");
            BottomTextoCor2 = (String) jsonLayout.get("BottomTextoCor2");
            BottomTextoCor3 = (String) jsonLayout.get("BottomTextoCor3");
            BottomTextoCor4 = (String) jsonLayout.get("BottomTextoCor4");
            BottomTextoPorcentagem1 = (int) jsonLayout.get("BottomTextoPorcentagem1");
            BottomTextoPorcentagem2 = (int) jsonLayout.get("BottomTextoPorcentagem2");
            BottomTextoPorcentagem3 = (int) jsonLayout.get("BottomTextoPorcentagem3");
            BottomTextoPorcentagem4 = (int) jsonLayout.get("BottomTextoPorcentagem4");
            BottomTextoAngulo = (int) jsonLayout.get("BottomTextoAngulo");
            BottomTextoBordaTopLeft = jsonLayout.getDouble("BottomTextoBordaTopLeft");
            BottomTextoBordaTopRight = jsonLayout.getDouble("BottomTextoBordaTopRight");
            BottomTextoBordaBottomLeft = jsonLayout.getDouble("BottomTextoBordaBottomLeft");
            BottomTextoBordaBottomRight = jsonLayout.getDouble("BottomTextoBordaBottomRight");
            BottomBarraCorFonte = (String) jsonLayout.get("BottomBarraCorFonte");
            BottomBarraVelocidade = (int) jsonLayout.get("BottomBarraVelocidade");
            BottomBarraTipoTexto = (int) jsonLayout.get("BottomBarraTipoTexto");
            BottomBarraTamanho = (int) jsonLayout.get("BottomBarraTamanho");
            BottomBarraNumCores = (int) jsonLayout.get("BottomBarraNumCores");
            BottomBarraCor1 = (String) jsonLayout.get("BottomBarraCor1");
            BottomBarraCor2 = (String) jsonLayout.get("BottomBarraCor2");
            BottomBarraCor3 = (String) jsonLayout.get("BottomBarraCor3");
            BottomBarraCor4 = (String) jsonLayout.get("BottomBarraCor4");
            BottomBarraPorcentagem1 = (int) jsonLayout.get("BottomBarraPorcentagem1");
            BottomBarraPorcentagem2 = (int) jsonLayout.get("BottomBarraPorcentagem2");
            BottomBarraPorcentagem3 = (int) jsonLayout.get("BottomBarraPorcentagem3");
            BottomBarraPorcentagem4 = (int) jsonLayout.get("BottomBarraPorcentagem4");
            BottomBarraAngulo = (int) jsonLayout.get("BottomBarraAngulo");
        } catch (Exception e) {
            // Clearing the two Barra flags along with the two layout flags keeps SetVisibility and
            // AnimateFeed from touching a bar whose settings were only partly read. Element flags
            // read before the failure keep their values but are only consulted while building a
            // shown bar.
            Utils.SaveExceptionLog("LayoutPlayer", e);
            this.TopExibeLayout = false;
            this.BottomExibeLayout = false;
            this.TopExibeBarra = false;
            this.BottomExibeBarra = false;
        }
        try {
            // On failure layoutTelaArray stays null, which BuildFragments later replaces with a
            // single full-screen rectangle.
            layoutTelaArray = new JSONArray(layoutTelaStr);
        }catch (Exception ex){
            Utils.SaveExceptionLog("LayoutPlayer_layoutTela", ex);
        }

    }

    /**
     * Styles or removes each element of the footer bar fragment from the Bottom fields. An element
     * that is off is detached from its parent and its fragment field set to null, so the null
     * checks skip it on any later build. Shown elements get colour, background and edge alignment,
     * and the strip is then fitted between them. Any failure, such as a colour string that
     * Color.parseColor rejects, is logged and abandons the elements not yet handled.
     */
    private void BuildLayoutBottom() {
        try {
            // Looked up afresh on each call by its container id; the cast requires that container
            // to hold a LayoutBar.
            LayoutBar fragBottom = (LayoutBar) this.fragmentManager.findFragmentById(R.id.footerView);
            if (fragBottom.custom_bar_clock != null) {
                if (this.BottomExibeRelogio) {
                    fragBottom.custom_bar_clock.setVisibility(View.GONE);
                } else {
                    // Removing the view rather than only hiding it takes it out of the
                    // RelativeLayout, so no other view can stay anchored to it.
                    ViewGroup parent = (ViewGroup) fragBottom.custom_bar_clock.getParent();
                    parent.removeView(fragBottom.custom_bar_clock);
                    fragBottom.custom_bar_clock = null;
                }
            }
            if (fragBottom.bar_clock != null) {
                if (BottomExibeRelogio) {
                    fragBottom.bar_clock.setVisibility(View.VISIBLE);
                    this.SetViewPosition(fragBottom.bar_clock, this.BottomPosicaoRelogio);
                    this.SetTextColor(fragBottom.bar_clock, this.BottomRelogioCorFonte);
                    this.SetClockBackGroundColorBottom(fragBottom.bar_clock);

                    fragBottom.custom_bar_clock.setVisibility(View.VISIBLE);
                    this.SetViewPosition(fragBottom.custom_bar_clock, this.BottomPosicaoRelogio);
                    this.SetTextColor(fragBottom.custom_bar_clock, BottomRelogioCorFonte);
                    this.SetClockBackGroundColorBottom(fragBottom.custom_bar_clock);
                } else {
                    ViewGroup parent = (ViewGroup) fragBottom.bar_clock.getParent();
                    parent.removeView(fragBottom.bar_clock);
                    fragBottom.bar_clock = null;
                }
            }
            if (fragBottom.bar_text_date != null) {
                if (BottomExibeTexto) {
                    fragBottom.bar_text_date.setVisibility(View.VISIBLE);
                    this.SetTextColor(fragBottom.bar_text_date, this.BottomTextoCorFonte);
                    this.SetTextBackGroundColorBottom(fragBottom.bar_text_date);
                    // Both cases position the element the same way; they differ only in the
                    // fragment call that fills it.
                    if (BottomTextoTipoTexto == 0) {
                        this.SetViewPosition(fragBottom.bar_text_date, this.BottomPosicaoTexto);
                        fragBottom.SetDate();
                    } else if (BottomTextoTipoTexto == 1) {
                        this.SetViewPosition(fragBottom.bar_text_date, this.BottomPosicaoTexto);
                        fragBottom.SetID();
                    }
                } else {
                    ViewGroup parent = (ViewGroup) fragBottom.bar_text_date.getParent();
                    parent.removeView(fragBottom.bar_text_date);
                    fragBottom.bar_text_date = null;
                }
            }
            // se o logo for null, uma imagem padrão é carregada ao inves
            if (fragBottom.logo_bar != null) {
                if (this.BottomExibeLogo) {
                    fragBottom.logo_bar.setVisibility(View.VISIBLE);
                    try {
                        // A JSON null arrives as an object whose text is null, so a Java null and
                        // a JSON null both take the else branch.
                        if (BottomLogo != null && !BottomLogo.toString().equals("null")) {
                            // Each JSON integer is narrowed to a byte keeping its low eight bits,
                            // so 255 becomes -1 and 137 becomes -119. A logo that is neither a
                            // JSONArray nor null throws ClassCastException and falls to the catch
                            // below.
                            byte[] bottomLogo = new byte[((JSONArray) BottomLogo).length()];
                            for (int i = 0; i < ((JSONArray) BottomLogo).length(); i++) {
                                bottomLogo[i] = (byte) ((JSONArray) BottomLogo).getInt(i);
                            }
                            // The bytes are saved before SetLogoImage gets false; the else branch
                            // and the catch both pass true instead.
                            Utils.SaveByteArrayImage(bottomLogo);
                            fragBottom.SetLogoImage(false);
                        } else {
                            fragBottom.SetLogoImage(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragBottom.SetLogoImage(true);
                    }
                    // Runs after the image is chosen, whichever branch ran, so the logo is
                    // positioned even on the fallback path.
                    this.SetViewPosition(fragBottom.logo_bar, BottomPosicaoLogo);
                } else {
                    ViewGroup parent = (ViewGroup) fragBottom.logo_bar.getParent();
                    parent.removeView(fragBottom.logo_bar);
                    fragBottom.logo_bar = null;
                }
            }

            if (fragBottom.barText != null) {
                if (BottomExibeBarra) {
                    fragBottom.barText.setVisibility(View.VISIBLE);
                    fragBottom.barText.setTextColor(Color.parseColor("#" + BottomBarraCorFonte));
                    this.SetBarBackGroundColorBottom();
                    // Only width and height are taken over from the bar frame's params; the rules
                    // added below decide where the strip starts and ends.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(fragBottom.frame_layout_bar.getLayoutParams());

                    // A shown element at the left edge (0) makes the strip start after it, one at
                    // the right edge (2) makes it end before it. The checks run clock, logo, text,
                    // and a later rule of the same kind overwrites an earlier one: with clock and
                    // logo both at 0, the strip starts after the logo.
                    if (BottomExibeRelogio) {
                        if (BottomPosicaoRelogio == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragBottom.bar_clock.getId());
                        } else if (BottomPosicaoRelogio == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragBottom.bar_clock.getId());
                        }
                    }
                    if (BottomExibeLogo) {
                        if (BottomPosicaoLogo == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragBottom.logo_bar.getId());
                        } else if (BottomPosicaoLogo == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragBottom.logo_bar.getId());
                        }
                    }
                    if (BottomExibeTexto) {
                        if (BottomPosicaoTexto == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragBottom.bar_text_date.getId());
                        } else if (BottomPosicaoTexto == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragBottom.bar_text_date.getId());
                        }
                    }
                    fragBottom.barText.setLayoutParams(rlp);
                } else {
                    ViewGroup parent = (ViewGroup) fragBottom.barText.getParent();
                    parent.removeView(fragBottom.barText);
                    fragBottom.barText = null;
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("BuildLayoutBottom", e);
            Utils.SaveExceptionLog("exceptionBottomLayout.txt", e);
        }
    }

    /**
     * Top-bar counterpart of BuildLayoutBottom, working on the fragment in the topView container
     * with the Top fields. It handles clock, text, logo and strip in the same order and with the
     * same removal rule, except that a shown top clock styles only bar_clock, while
     * custom_bar_clock is set GONE.
     */
    private void BuildLayoutTop() {
        try {
            LayoutBar fragTop = (LayoutBar) this.fragmentManager.findFragmentById(R.id.topView);
            if (fragTop.custom_bar_clock != null) {
                if (this.TopExibeRelogio) {
                    fragTop.custom_bar_clock.setVisibility(View.GONE);
                } else {
                    ViewGroup parent = (ViewGroup) fragTop.custom_bar_clock.getParent();
                    parent.removeView(fragTop.custom_bar_clock);
                    fragTop.custom_bar_clock = null;
                }
            }
            if (fragTop.bar_clock != null) {
                if (this.TopExibeRelogio) {
                    fragTop.bar_clock.setVisibility(View.VISIBLE);
                    SetViewPosition(fragTop.bar_clock, TopPosicaoRelogio);
                    SetTextColor(fragTop.bar_clock, TopRelogioCorFonte);
                    this.SetClockBackGroundColorTop(fragTop.bar_clock);
                } else {
                    ViewGroup parent = (ViewGroup) fragTop.bar_clock.getParent();
                    parent.removeView(fragTop.bar_clock);
                    fragTop.bar_clock = null;
                }
            }
            if (fragTop.bar_text_date != null) {
                if (TopExibeTexto) {
                    fragTop.bar_text_date.setVisibility(View.VISIBLE);
                    SetTextColor(fragTop.bar_text_date, TopTextoCorFonte);
                    this.SetTextBackGroundColorTop(fragTop.bar_text_date);
                    // Type 0 fills the element with the date, type 1 with the ID; other values
                    // leave it in its previous place and content.
                    if (TopTextoTipoTexto == 0) {
                        SetViewPosition(fragTop.bar_text_date, this.TopPosicaoTexto);
                        fragTop.SetDate();
                    } else if (TopTextoTipoTexto == 1) {
                        SetViewPosition(fragTop.bar_text_date, this.TopPosicaoTexto);
                        fragTop.SetID();
                    }
                } else {
                    ViewGroup parent = (ViewGroup) fragTop.bar_text_date.getParent();
                    parent.removeView(fragTop.bar_text_date);
                    fragTop.bar_text_date = null;
                }
            }

            // se o logo for null, uma imagem padrão é carregada ao inves

            if (fragTop.logo_bar != null) {
                if (this.TopExibeLogo) {
                    fragTop.logo_bar.setVisibility(View.VISIBLE);
                    try {
                        // Same decoding as the footer logo: a JSONArray is narrowed byte by byte
                        // and saved, JSON null or a bad value passes true to SetLogoImage.
                        if (TopLogo != null && !TopLogo.toString().equals("null")) {
                            byte[] TopLogoBytes = new byte[((JSONArray) TopLogo).length()];
                            for (int i = 0; i < ((JSONArray) TopLogo).length(); i++) {
                                TopLogoBytes[i] = (byte) ((JSONArray) TopLogo).getInt(i);
                            }
                            Utils.SaveByteArrayImage(TopLogoBytes);
                            fragTop.SetLogoImage(false);
                        } else {
                            fragTop.SetLogoImage(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragTop.SetLogoImage(true);
                    }
                    this.SetViewPosition(fragTop.logo_bar, TopPosicaoLogo);
                } else {
                    ViewGroup parent = (ViewGroup) fragTop.logo_bar.getParent();
                    parent.removeView(fragTop.logo_bar);
                    fragTop.logo_bar = null;
                }
            }


            if (fragTop.barText != null) {
                if (this.TopExibeBarra) {
                    fragTop.barText.setVisibility(View.VISIBLE);
                    fragTop.barText.setTextColor(Color.parseColor("#" + TopBarraCorFonte));
                    this.SetBarBackGroundColorTop();
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(fragTop.frame_layout_bar.getLayoutParams());

                    // Same anchoring as the footer strip: left-edge elements push the strip's
                    // start, right-edge ones pull in its end, and the last matching rule of each
                    // kind wins.
                    if (this.TopExibeRelogio) {
                        if (this.TopPosicaoRelogio == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragTop.bar_clock.getId());
                        } else if (this.TopPosicaoRelogio == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragTop.bar_clock.getId());
                        }
                    }
                    if (this.TopExibeLogo) {
                        if (this.TopPosicaoLogo == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragTop.logo_bar.getId());
                        } else if (this.TopPosicaoLogo == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragTop.logo_bar.getId());
                        }
                    }
                    if (this.TopExibeTexto) {
                        if (this.TopPosicaoTexto == 0) {
                            rlp.addRule(RelativeLayout.END_OF, fragTop.bar_text_date.getId());
                        } else if (this.TopPosicaoTexto == 2) {
                            rlp.addRule(RelativeLayout.START_OF, fragTop.bar_text_date.getId());
                        }
                    }
                    fragTop.barText.setLayoutParams(rlp);
                } else {
                    ViewGroup parent = (ViewGroup) fragTop.barText.getParent();
                    parent.removeView(fragTop.barText);
                    fragTop.barText = null;
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("BuildLayoutTop", e);
            Utils.SaveExceptionLog("exc_top_layout", e);
        }
    }

    /**
     * Prefixes the hash to a stored hex string; Color.parseColor throws IllegalArgumentException
     * on text it cannot read, which the calling build method catches and logs.
     */
    private void SetTextColor(TextView textView, String color) {
        textView.setTextColor(Color.parseColor("#" + color));
    }

    /**
     * Replaces the view's params with fresh RelativeLayout params. Because getLayoutParams is
     * typed as ViewGroup.LayoutParams, the copy carries only width and height, so rules and
     * margins set earlier are dropped and the view ends with at most one edge rule.
     */
    private void SetViewPosition(View view, int position) {

        // Create a new LayoutParams for View to be aligned.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        // Align to the parent's right (2) or left (0).
        if (position == 2) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (position == 0) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // For any position other than 0 or 2, such as 1, no rule is added and the view takes the
        // RelativeLayout's default place.
        view.setLayoutParams(relativeParams);
    }

    /**
     * Paints the footer fragment's frame_layout_bar with a new rectangle drawable from the
     * BottomBarra fields. Example: NumCores 3 with Angulo 45 gives a bottom-left to top-right
     * gradient through Cor1, Cor2 and Cor3; NumCores 1 gives a solid Cor1 fill.
     */
    private void SetBarBackGroundColorBottom() {
        LayoutBar fragBar = (LayoutBar) this.fragmentManager.findFragmentById(R.id.footerView);
        // ORing with zero leaves each parsed colour unchanged, alpha included.
        int ret = 0;
        // Create a new GradientDrawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // Angles other than the four cases keep the new drawable's default top-to-bottom
        // orientation.
        if (BottomBarraNumCores > 1) {
            // Set the gradient orientation and colors
            switch (BottomBarraAngulo) {
                case 0:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    break;
                case 45:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                    break;
                case 90:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    break;
                case 135:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                    break;
            }
            // A count above 4 matches no case, so no colours are given to the gradient.
            switch (BottomBarraNumCores) {
                case 2:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomBarraCor1)
                            , ret | Color.parseColor("#" + BottomBarraCor2)
                    });
                    break;
                case 3:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomBarraCor1)
                            , ret | Color.parseColor("#" + BottomBarraCor2)
                            , ret | Color.parseColor("#" + BottomBarraCor3)
                    });
                    break;
                case 4:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomBarraCor1)
                            , ret | Color.parseColor("#" + BottomBarraCor2)
                            , ret | Color.parseColor("#" + BottomBarraCor3)
                            , ret | Color.parseColor("#" + BottomBarraCor4)
                    });
                    break;
            }
        } else {
            // Set the view's background color
            backgroundDrawable.setColor(Color.parseColor("#" + BottomBarraCor1));
        }
        fragBar.frame_layout_bar.setBackground(backgroundDrawable);
    }

    /**
     * Top-bar counterpart of SetBarBackGroundColorBottom, painting the topView fragment's frame
     * from the TopBarra fields.
     */
    private void SetBarBackGroundColorTop() {
        LayoutBar fragBar = (LayoutBar) this.fragmentManager.findFragmentById(R.id.topView);
        int ret = 0;
        // Create a new GradientDrawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        if (TopBarraNumCores > 1) {
            // Set the gradient orientation and colors
            switch (TopBarraAngulo) {
                case 0:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    break;
                case 45:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                    break;
                case 90:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    break;
                case 135:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                    break;
            }
            switch (TopBarraNumCores) {
                case 2:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopBarraCor1)
                            , ret | Color.parseColor("#" + TopBarraCor2)
                    });
                    break;
                case 3:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopBarraCor1)
                            , ret | Color.parseColor("#" + TopBarraCor2)
                            , ret | Color.parseColor("#" + TopBarraCor3)
                    });
                    break;
                case 4:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopBarraCor1)
                            , ret | Color.parseColor("#" + TopBarraCor2)
                            , ret | Color.parseColor("#" + TopBarraCor3)
                            , ret | Color.parseColor("#" + TopBarraCor4)
                    });
                    break;
            }
        } else {
            // Set the view's background color
            backgroundDrawable.setColor(Color.parseColor("#" + TopBarraCor1));
        }
        fragBar.frame_layout_bar.setBackground(backgroundDrawable);
    }

    /**
     * Builds the top clock's background: a rectangle with a one-pixel border in
     * TopRelogioCorBorda, a radius per corner, and a solid or gradient fill chosen the same way as
     * for the bar.
     */
    private void SetClockBackGroundColorTop(TextView tv) {
        // Create a new GradientDrawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setStroke(1, Color.parseColor("#" + this.TopRelogioCorBorda));
        int r;
        float[] cornerRadii = new float[8];

        // Radius is 377 divided by the stored value and truncated: 2 gives 188, 4 gives 94, 0.5
        // gives 754. A stored zero or negative value skips the division and gives a square corner.
        r = TopRelogioBordaTopLeft > 0 ? (int) ((377 / TopRelogioBordaTopLeft)) : 0;
        // setCornerRadii takes x and y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left, which is why the pairs are filled in that order, with equal x
        // and y for round corners.
        cornerRadii[0] = cornerRadii[1] = r;

        r = TopRelogioBordaTopRight > 0 ? (int) ((377 / TopRelogioBordaTopRight)) : 0;
        cornerRadii[2] = cornerRadii[3] = r;

        r = TopRelogioBordaBottomRight > 0 ? (int) ((377 / TopRelogioBordaBottomRight)) : 0;
        cornerRadii[4] = cornerRadii[5] = r;

        r = TopRelogioBordaBottomLeft > 0 ? (int) ((377 / TopRelogioBordaBottomLeft)) : 0;
        cornerRadii[6] = cornerRadii[7] = r;

        int ret = 0;
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadii(cornerRadii);
        // Same choice as for the bar: more than one colour gives a gradient whose direction comes
        // from TopRelogioAngulo, otherwise Cor1 fills the shape.
        if (TopRelogioNumCores > 1) {
            // Set the gradient orientation and colors
            switch (TopRelogioAngulo) {
                case 0:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    break;
                case 45:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                    break;
                case 90:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    break;
                case 135:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                    break;
            }
            switch (TopRelogioNumCores) {
                case 2:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopRelogioCor1)
                            , ret | Color.parseColor("#" + TopRelogioCor2)
                    });
                    break;
                case 3:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopRelogioCor1)
                            , ret | Color.parseColor("#" + TopRelogioCor2)
                            , ret | Color.parseColor("#" + TopRelogioCor3)
                    });
                    break;
                case 4:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + TopRelogioCor1)
                            , ret | Color.parseColor("#" + TopRelogioCor2)
                            , ret | Color.parseColor("#" + TopRelogioCor3)
                            , ret | Color.parseColor("#" + TopRelogioCor4)
                    });
                    break;
            }
        } else {
            // Set the view's background color
            backgroundDrawable.setColor(Color.parseColor("#" + TopRelogioCor1));
        }
        tv.setBackground(backgroundDrawable);
    }

    /**
     * Footer counterpart of SetClockBackGroundColorTop using the BottomRelogio fields;
     * BuildLayoutBottom applies it to both bar_clock and custom_bar_clock.
     */
    private void SetClockBackGroundColorBottom(TextView tv) {
        // Create a new GradientDrawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setStroke(1, Color.parseColor("#" + this.BottomRelogioCorBorda));
        int r;
        float[] cornerRadii = new float[8];

        // Same formula as the top clock: a stored 3 gives 377 / 3 = 125 after truncation.
        r = BottomRelogioBordaTopLeft > 0 ? (int) ((377 / BottomRelogioBordaTopLeft)) : 0;
        cornerRadii[0] = cornerRadii[1] = r;

        r = BottomRelogioBordaTopRight > 0 ? (int) ((377 / BottomRelogioBordaTopRight)) : 0;
        cornerRadii[2] = cornerRadii[3] = r;

        r = BottomRelogioBordaBottomRight > 0 ? (int) ((377 / BottomRelogioBordaBottomRight)) : 0;
        cornerRadii[4] = cornerRadii[5] = r;

        r = BottomRelogioBordaBottomLeft > 0 ? (int) ((377 / BottomRelogioBordaBottomLeft)) : 0;
        cornerRadii[6] = cornerRadii[7] = r;

        int ret = 0;
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadii(cornerRadii);
        if (BottomRelogioNumCores > 1) {
            // Set the gradient orientation and colors
            switch (BottomRelogioAngulo) {
                case 0:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    break;
                case 45:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                    break;
                case 90:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    break;
                case 135:
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                    break;
            }
            switch (BottomRelogioNumCores) {
                case 2:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomRelogioCor1)
                            , ret | Color.parseColor("#" + BottomRelogioCor2)
                    });
                    break;
                case 3:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomRelogioCor1)
                            , ret | Color.parseColor("#" + BottomRelogioCor2)
                            , ret | Color.parseColor("#" + BottomRelogioCor3)
                    });
                    break;
                case 4:
                    backgroundDrawable.setColors(new int[]{
                            ret | Color.parseColor("#" + BottomRelogioCor1)
                            , ret | Color.parseColor("#" + BottomRelogioCor2)
                            , ret | Color.parseColor("#" + BottomRelogioCor3)
                            , ret | Color.parseColor("#" + BottomRelogioCor4)
                    });
                    break;
            }
        } else {
            // Set the view's background color
            backgroundDrawable.setColor(Color.parseColor("#" + BottomRelogioCor1));
        }
        tv.setBackground(backgroundDrawable);
    }

    /**
     * Background for the top text element: fully transparent when TopTextoTransparente is set,
     * else a rectangle with a one-pixel TopTextoCorBorda border and a solid or gradient fill.
     * Unlike the clock, it always has square corners.
     */
    private void SetTextBackGroundColorTop(TextView tv) {
        if (this.TopTextoTransparente) {
            // Alpha 00 makes the white fully transparent, and no border is drawn on this path.
            tv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        } else {
            // Create a new GradientDrawable
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setStroke(1, Color.parseColor("#" + TopTextoCorBorda));
            int ret = 0;
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            if (TopTextoNumCores > 1) {
                // Set the gradient orientation and colors
                switch (TopTextoAngulo) {
                    case 0:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        break;
                    case 45:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                        break;
                    case 90:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        break;
                    case 135:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                        break;
                }
                switch (TopTextoNumCores) {
                    case 2:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + TopTextoCor1)
                                , ret | Color.parseColor("#" + TopTextoCor2)
                        });
                        break;
                    case 3:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + TopTextoCor1)
                                , ret | Color.parseColor("#" + TopTextoCor2)
                                , ret | Color.parseColor("#" + TopTextoCor3)
                        });
                        break;
                    case 4:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + TopTextoCor1)
                                , ret | Color.parseColor("#" + TopTextoCor2)
                                , ret | Color.parseColor("#" + TopTextoCor3)
                                , ret | Color.parseColor("#" + TopTextoCor4)
                        });
                        break;
                }
            } else {
                // Set the view's background color
                backgroundDrawable.setColor(Color.parseColor("#" + TopTextoCor1));
            }
            tv.setBackground(backgroundDrawable);
        }
    }

    /**
     * Footer counterpart of SetTextBackGroundColorTop, reading the BottomTexto fields.
     */
    private void SetTextBackGroundColorBottom(TextView tv) {
        if (this.BottomTextoTransparente) {
            tv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        } else {
            // Create a new GradientDrawable
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setStroke(1, Color.parseColor("#" + BottomTextoCorBorda));
            int ret = 0;
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            if (BottomTextoNumCores > 1) {
                // Set the gradient orientation and colors
                switch (BottomTextoAngulo) {
                    case 0:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        break;
                    case 45:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                        break;
                    case 90:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        break;
                    case 135:
                        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                        break;
                }
                switch (BottomTextoNumCores) {
                    case 2:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + BottomTextoCor1)
                                , ret | Color.parseColor("#" + BottomTextoCor2)
                        });
                        break;
                    case 3:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + BottomTextoCor1)
                                , ret | Color.parseColor("#" + BottomTextoCor2)
                                , ret | Color.parseColor("#" + BottomTextoCor3)
                        });
                        break;
                    case 4:
                        backgroundDrawable.setColors(new int[]{
                                ret | Color.parseColor("#" + BottomTextoCor1)
                                , ret | Color.parseColor("#" + BottomTextoCor2)
                                , ret | Color.parseColor("#" + BottomTextoCor3)
                                , ret | Color.parseColor("#" + BottomTextoCor4)
                        });
                        break;
                }
            } else {
                // Set the view's background color
                backgroundDrawable.setColor(Color.parseColor("#" + BottomTextoCor1));
            }
            tv.setBackground(backgroundDrawable);
        }
    }

    /**
     * Records the footer height with the NetStatus singleton, lays out the status fragment's info
     * text between its status image and its logo, and leaves the status area invisible.
     */
    public void BuildLayoutNetStatus(int bottomBarHeight) {
        NetStatus.getInstance().SetBottomBarHeight(bottomBarHeight);
        NetStatusFragment statusFragment = (NetStatusFragment) fragmentManager.findFragmentById(R.id.net_status);

        // Width and height come from the status layout; the two rules stretch info_text from the
        // end of image_status to the start of image_logo.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(statusFragment.relative_layout_net_status.getLayoutParams());
        rlp.addRule(RelativeLayout.END_OF, statusFragment.image_status.getId());
        rlp.addRule(RelativeLayout.START_OF, statusFragment.image_logo.getId());
        statusFragment.info_text.setLayoutParams(rlp);
        statusFragment.relative_layout_net_status.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the parsed layout to the screen. It anchors the two rotating bar containers for
     * DEFS.TERMINAL_ORIENTATION, ties the video area to the bars whose strip is on, builds each
     * shown bar, adds the content fragments, rotates the video content and sets up the network
     * status. Passing limpaBase true clears both layout flags on this object, so this and every
     * later call show only the content area.
     */
    public void BuildLayout(boolean limpaBase) {
        if (limpaBase) {
            this.BottomExibeLayout = false;
            this.TopExibeLayout = false;
        }
        try {
            LayoutBar fragTop = (LayoutBar) fragmentManager.findFragmentById(R.id.topView);
            LayoutBar fragBottom = (LayoutBar) fragmentManager.findFragmentById(R.id.footerView);
            RelativeLayout videoLayout = (RelativeLayout) mainActivity.findViewById(R.id.allVideo_layout);
            RotateLayout rotateVideoContent = (RotateLayout) mainActivity.findViewById(R.id.rotate_video_content);
            RotateLayout rotateFooter = (RotateLayout) mainActivity.findViewById(R.id.rotate_layout_footer);
            RotateLayout rotateTop = (RotateLayout) mainActivity.findViewById(R.id.rotate_layout_top);
            // Rules are added to the video layout's own params object and applied with
            // setLayoutParams once all of them are set.
            RelativeLayout.LayoutParams RotateVideoLayout = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();

            // The relations that place the video next to the top and footer containers for the
            // current orientation; they stay 0 when the orientation is not 1 to 4.
            int topRule = 0, bottomRule = 0;
            // Orientation 1 leaves the containers unrotated: top bar at the parent's top, footer
            // at its bottom, video below the one and above the other.
            if (DEFS.TERMINAL_ORIENTATION == 1) { // normal
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rotateTop.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rotateTop.setLayoutParams(rlp);
                rlp = (RelativeLayout.LayoutParams) rotateFooter.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rotateFooter.setLayoutParams(rlp);

                topRule = RelativeLayout.BELOW;
                bottomRule = RelativeLayout.ABOVE;
            } else if (DEFS.TERMINAL_ORIENTATION == 2) { // landscape
                rotateTop.setAngle(90);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rotateTop.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                rotateTop.setLayoutParams(rlp);
                rotateFooter.setAngle(90);
                rlp = (RelativeLayout.LayoutParams) rotateFooter.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
                rotateFooter.setLayoutParams(rlp);

                topRule = RelativeLayout.END_OF;
                bottomRule = RelativeLayout.START_OF;

            } else if (DEFS.TERMINAL_ORIENTATION == 3) { //invertido
                rotateTop.setAngle(180);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rotateTop.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rotateTop.setLayoutParams(rlp);
                rotateFooter.setAngle(180);
                rlp = (RelativeLayout.LayoutParams) rotateFooter.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rotateFooter.setLayoutParams(rlp);

                topRule = RelativeLayout.ABOVE;
                bottomRule = RelativeLayout.BELOW;
            } else if (DEFS.TERMINAL_ORIENTATION == 4) { // landscape
                rotateTop.setAngle(270);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rotateTop.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
                rotateTop.setLayoutParams(rlp);
                rotateFooter.setAngle(270);
                rlp = (RelativeLayout.LayoutParams) rotateFooter.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                rotateFooter.setLayoutParams(rlp);


                topRule = RelativeLayout.START_OF;
                bottomRule = RelativeLayout.END_OF;
            }

        // The video is tied to a bar container only when that bar is shown and its strip is on.
        // Otherwise the rule gets -1 in place of a view id, replacing any bar anchor an earlier
        // call left on the reused params. Example: orientation 1, both bars shown, only the footer
        // strip on gives ABOVE the footer and BELOW set to -1.
        if (this.TopExibeLayout && this.BottomExibeLayout) {
            if (this.TopExibeBarra && this.BottomExibeBarra) {
                if (fragBottom != null) {
                    RotateVideoLayout.addRule(bottomRule, R.id.rotate_layout_footer);
                }
                if (fragTop != null) {
                    RotateVideoLayout.addRule(topRule, R.id.rotate_layout_top);
                }
                // This method only ever sets the DEFS bar flags to true and never clears them, so
                // their values build up across calls.
                DEFS.HAS_TOP_BAR = true;
                DEFS.HAS_BOTTOM_BAR = true;
                DEFS.HAS_ANIMATED_BAR = true;
            } else if (!this.TopExibeBarra && this.BottomExibeBarra) {
                if (fragBottom != null) {
                    RotateVideoLayout.addRule(bottomRule, R.id.rotate_layout_footer);
                }
                RotateVideoLayout.addRule(topRule, -1);
                DEFS.HAS_BOTTOM_BAR = true;
                DEFS.HAS_ANIMATED_BAR = true;

            } else if (this.TopExibeBarra && !this.BottomExibeBarra) {
                RotateVideoLayout.addRule(bottomRule, -1);
                if (fragTop != null) {
                    RotateVideoLayout.addRule(topRule, R.id.rotate_layout_top);
                }
                DEFS.HAS_TOP_BAR = true;
                DEFS.HAS_ANIMATED_BAR = true;
            } else if (!this.TopExibeBarra && !this.BottomExibeBarra) {
                RotateVideoLayout.addRule(bottomRule, -1);
                RotateVideoLayout.addRule(topRule, -1);
            }
        } else if (this.TopExibeLayout && !this.BottomExibeLayout) {
            RotateVideoLayout.addRule(bottomRule, -1);
            if (!this.TopExibeBarra) {
                RotateVideoLayout.addRule(topRule, -1);
            } else {
                if (fragTop != null) {
                    RotateVideoLayout.addRule(topRule, R.id.rotate_layout_top);
                }
                DEFS.HAS_TOP_BAR = true;
                DEFS.HAS_ANIMATED_BAR = true;
            }
        } else if (!this.TopExibeLayout && this.BottomExibeLayout) {
            RotateVideoLayout.addRule(topRule, -1);
            if (!this.BottomExibeBarra) {
                RotateVideoLayout.addRule(bottomRule, -1);
            } else {
                if (fragBottom != null) {
                    RotateVideoLayout.addRule(bottomRule, R.id.rotate_layout_footer);
                }
                DEFS.HAS_BOTTOM_BAR = true;
                DEFS.HAS_ANIMATED_BAR = true;
            }
        } else if (!this.TopExibeLayout && !this.BottomExibeLayout) {
            RotateVideoLayout.addRule(bottomRule, -1);
            RotateVideoLayout.addRule(topRule, -1);
        }
        videoLayout.setLayoutParams(RotateVideoLayout);
        // Terminal type 4 keeps the children of painel_conf_group; every other type empties it.
        if (DEFS.TERMINAL_TIPO_ID != 4){
            LinearLayout painel_conf_group = (LinearLayout) mainActivity.findViewById(R.id.painel_conf_group);
            painel_conf_group.removeAllViews();
        }

        if (this.BottomExibeLayout) {
            if (fragBottom != null) {
                // A shown bar's fragment view is made visible before its elements are styled; a
                // missing fragment skips both steps.
                fragBottom.getView().setVisibility(View.VISIBLE);
                this.BuildLayoutBottom();
            }
        } else {
            // A hidden bar's rotating container is made invisible and all of its child views are
            // removed.
            rotateFooter.setVisibility(View.INVISIBLE);
            rotateFooter.removeAllViews();
        }
        if (this.TopExibeLayout) {
            if (fragTop != null) {
                fragTop.getView().setVisibility(View.VISIBLE);
                this.BuildLayoutTop();
            }
        } else {
            rotateTop.setVisibility(View.INVISIBLE);
            rotateTop.removeAllViews();
        }
        // Fragments are added after the bars are built and before the video content is rotated.
        BuildFragments();

        // The video content gets the same angle as the bars for orientations 2, 3 and 4;
        // orientation 1 leaves its angle as it was.
        if (DEFS.TERMINAL_ORIENTATION == 2) { // landscape
            rotateVideoContent.setAngle(90);
        }
        if (DEFS.TERMINAL_ORIENTATION == 3) { //invertido
            rotateVideoContent.setAngle(180);
        }
        if (DEFS.TERMINAL_ORIENTATION == 4) { // landscape
            rotateVideoContent.setAngle(270);
        }

                    // getHeight is 0 until the footer frame has been laid out, and the value stays
                    // 0 without a footer fragment or frame, so the status setup then receives 0.
                    int footerHeight = 0;
                    if (fragBottom != null && fragBottom.frame_layout_bar != null)
                        footerHeight = fragBottom.frame_layout_bar.getHeight();
                    BuildLayoutNetStatus(footerHeight);

        } catch (Exception e) {
            // A failure anywhere above, such as a missing view or a wrong cast, is logged and
            // skips every step after it.
            Utils.SaveExceptionLog("BuildLayout", e);
            e.printStackTrace();
        }
    }

    /**
     * Fills the video_content layout with one fragment per rectangle and paints its background.
     * Terminal type 4 uses a fixed four-rectangle grid with a video fragment first and then the
     * PainelSenhaAtual, PainelSenhaData and PainelSenhaLog fragments. Other types put a
     * VideoMultipleFragment in every rectangle, and only the first is marked to use video. Each
     * fragment gets its size and position as fractions of the area.
     */
    private void BuildFragments() {
        boolean layoutMultiplo = DEFS.TERMINAL_TIPO_ID == 4 ? true : false;

        RelativeLayout contentLayout = (RelativeLayout) mainActivity.findViewById(R.id.video_content);
        // Black, or for terminals other than type 4 the first colour of the top strip when it is
        // shown and set, else that of the footer strip; the top strip wins when both qualify.
        String color = "#000000";
        if (!layoutMultiplo){
            if (TopExibeBarra && !TopBarraCor1.equals("")) color = "#" + TopBarraCor1;
            else if (BottomExibeBarra && !BottomBarraCor1.equals("")) color = "#" + BottomBarraCor1;
        }
        contentLayout.setBackgroundColor(Color.parseColor(color));


        // baseLinear fills the content layout and is added after all fragments, so it is the last
        // child drawn.
        LinearLayout.LayoutParams linfillParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        LinearLayout baseLinear = new LinearLayout(mainActivity);
        baseLinear.setOrientation(LinearLayout.HORIZONTAL);
        baseLinear.setLayoutParams(linfillParams);

        try {

            if (layoutMultiplo) {
                // Fixed grid for terminal type 4 in percent of the area: the first rectangle is 70
                // wide by 78 high at the origin, the second 30 by 78 to its right, and the last
                // two form a row 20 high below them. Rectangles from the constructor are replaced.
                layoutTelaArray = new JSONArray("[{\"ID\":1,\"Ordem\":0,\"X\":0,\"Y\":0,\"Largura\":70,\"Altura\":78},{\"ID\":2,\"Ordem\":1,\"X\":71,\"Y\":0,\"Largura\":30,\"Altura\":78},{\"ID\":3,\"Ordem\":2,\"X\":71,\"Y\":80,\"Largura\":30,\"Altura\":20},{\"ID\":4,\"Ordem\":3,\"X\":0,\"Y\":80,\"Largura\":70,\"Altura\":20}]");
            }
            // A missing list and an empty one both become a single rectangle covering the whole
            // area.
            if (layoutTelaArray == null) {
                layoutTelaArray = new JSONArray("[{\"X\":0,\"Y\":0,\"Largura\":100.00,\"Altura\":100.00}]");
            }
            if (layoutTelaArray.length() <= 0) {
                layoutTelaArray = new JSONArray("[{\"X\":0,\"Y\":0,\"Largura\":100.00,\"Altura\":100.00}]");
            }
            // The list actually used, fallback or fixed grid included, is saved to
            // layout_tela.txt.
            Utils.SaveDataLocal(DEFS.PATH_BASE, layoutTelaArray.toString(), "layout_tela.txt");

            boolean firstVid = true;
            // Example: with the fixed grid padding is 0.001, so the first rectangle gets width 70
            // / 100 - 0.001 = 0.699 and height 0.779, and the second starts at x 0.711. With one
            // rectangle padding is 0, leaving 1.0 by 1.0 at 0, 0.
            double padding = layoutTelaArray.length() > 1 ? 0.001 : 0; // folga entre os fragments quando ha mais de um
            for (int inc = 0; inc < layoutTelaArray.length(); inc++) {
                JSONObject rect = layoutTelaArray.getJSONObject(inc);
                // getDouble throws JSONException when a rectangle lacks one of the four keys or
                // holds a non-number, which ends the loop through the catch below and keeps the
                // fragments already added.
                float width = (float) ((rect.getDouble("Largura") / 100) - padding);
                float height = (float) ((rect.getDouble("Altura") / 100) - padding);
                float x = (float) ((rect.getDouble("X") / 100) + padding);
                float y = (float) ((rect.getDouble("Y") / 100) + padding);
                FragmentTransaction fragmentTransaction = null;
                FragmentManager fragmentManager;
                // Terminals other than type 4 get a video fragment in every rectangle; type 4 gets
                // one only at index 0.
                if (!layoutMultiplo||inc == 0) {
                    VideoMultipleFragment arrFrag = new VideoMultipleFragment();
                    arrFrag.widthFactor = width;
                    arrFrag.heightFactor = height;
                    arrFrag.posXFactor = x;
                    arrFrag.posYFactor = y;
                    MediaMultipleList mediaList = new MediaMultipleList();
                    // firstVid lets only the first video fragment use video, so with two
                    // rectangles the second gets useVideo false.
                    if (firstVid) {
                        mediaList.useVideo = true;
                        firstVid = false;
                    } else {
                        mediaList.useVideo = false;
                    }
                    // The loop index serves as both the fragment id and the media list's fragment
                    // id.
                    mediaList.fragId = inc;
                    arrFrag.mediaList = mediaList;
                    arrFrag.schedule = new Schedule();
                    arrFrag.id = inc;
                    // Each video fragment is appended to DEFS.FragmentRef; the panel fragments are
                    // not.
                    DEFS.FragmentRef.add(arrFrag);
                    fragmentTransaction = mainActivity.getFragmentManager().beginTransaction();
                    fragmentTransaction.add(contentLayout.getId(), arrFrag);
                    fragmentTransaction.commit();
                    fragmentManager = mainActivity.getFragmentManager();
                } else {
                    // Indexes 1 to 3 map to the three panels; the Atual and Log panels are also
                    // added under a tag so they can be found by it.
                    if (inc == 1 ) {
                        Utils.SavePlayerLog("AddFrag PainelSenhaAtual, id:" + inc);
                        PainelSenhaAtual frag = new PainelSenhaAtual();
                        frag.widthFactor = width;
                        frag.heightFactor = height;
                        frag.posXFactor = x;
                        frag.posYFactor = y;
                        frag.id = inc;
                        fragmentManager = mainActivity.getFragmentManager();
                        fragmentManager.beginTransaction().add(contentLayout.getId(), frag, "frag_painel_atual").commit();
                        fragmentManager = mainActivity.getFragmentManager();
                    } else
                    if (inc == 2 ) {
                        Utils.SavePlayerLog("AddFrag PainelSenhaData, id:" + inc);
                        PainelSenhaData frag = new PainelSenhaData();
                        frag.widthFactor = width;
                        frag.heightFactor = height;
                        frag.posXFactor = x;
                        frag.posYFactor = y;
                        frag.id = inc;
                        fragmentManager = mainActivity.getFragmentManager();
                        fragmentManager.beginTransaction().add(contentLayout.getId(), frag).commit();
                        fragmentManager = mainActivity.getFragmentManager();
                    } else
                    if (inc == 3 ) {
                        Utils.SavePlayerLog("AddFrag PainelSenhaLog, id:" + inc);
                        PainelSenhaLog frag = new PainelSenhaLog();
                        frag.widthFactor = width;
                        frag.heightFactor = height;
                        frag.posXFactor = x;
                        frag.posYFactor = y;
                        frag.id = inc;
                        fragmentManager = mainActivity.getFragmentManager();
                        fragmentManager.beginTransaction().add(contentLayout.getId(), frag, "frag_painel_log").commit();
                        fragmentManager = mainActivity.getFragmentManager();
                    } else {
                        // An index above 3 adds nothing and skips the pending-transaction step
                        // below.
                        continue;
                    }
                }
                 // Runs the committed transaction at once, so each fragment is attached before the
                 // next rectangle is handled and before baseLinear is added.
                 fragmentManager.executePendingTransactions();
            }
        } catch (JSONException e) {
            Utils.SaveExceptionLog("BuildFragments", e);
        }

        contentLayout.addView(baseLinear);
    }

    /**
     * Shows or hides the bar fragments whose strip is on, taking View.VISIBLE, INVISIBLE or GONE;
     * a bar shown without its strip is left alone.
     */
    public void SetVisibility(int visibility) {
        if (this.BottomExibeBarra) {
            LayoutBar fragBottom = (LayoutBar) fragmentManager.findFragmentById(R.id.footerView);
            if (fragBottom != null) {
                fragBottom.getView().setVisibility(visibility);
            }
        }
        if (this.TopExibeBarra) {
            LayoutBar fragTop = (LayoutBar) fragmentManager.findFragmentById(R.id.topView);
            if (fragTop != null) {
                fragTop.getView().setVisibility(visibility);
            }
        }
    }

    /**
     * Starts each enabled strip by passing its TipoTexto to LayoutBar.SetBar, and records in
     * isAnimating that this was called.
     */
    public void AnimateFeed() {
        this.isAnimating = true;
        if (this.BottomExibeBarra) {
            LayoutBar fragBottom = (LayoutBar) fragmentManager.findFragmentById(R.id.footerView);
            if (fragBottom != null) {
                fragBottom.SetBar(BottomBarraTipoTexto);
            }
        }
        if (this.TopExibeBarra) {
            LayoutBar fragTop = (LayoutBar) fragmentManager.findFragmentById(R.id.topView);
            if (fragTop != null) {
                fragTop.SetBar(this.TopBarraTipoTexto);
            }
        }
    }

    /**
     * Set to true by AnimateFeed; this class never sets it back to false.
     */
    public boolean isAnimating = false;

    /**
     * Only the footer bar is stopped.
     */
    public void StopFeed() {
        // Guarded by the same BottomExibeBarra flag that AnimateFeed checks, so a footer strip
        // that was never enabled is not asked to stop.
        if (this.BottomExibeBarra) {
            LayoutBar fragBottom = (LayoutBar) fragmentManager.findFragmentById(R.id.footerView);
            fragBottom.StopTextBar();
        }
    }

}
