/*
 * Supplies a ViewPager with six help pages, pairing each title in titles with a string resource in
 * the same position inside instantiateItem. Each page inflates one of three layouts and fills
 * whatever views that layout contains: formatted help text, an about message with social link
 * buttons, or a WebView for the supported-devices page. Help text is colored by pairing inline
 * tokens and replacing each pair with a color span through setSpanBetweenTokens. Separate helpers
 * build an HTML table of every camera make and model from IPCameraFactory, write it under a
 * version-specific external storage folder, and offer it as an email attachment.
 */
package com.ixlavex.mylivecams;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlavex.cameraprofiles.IPCameraFactory;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class HelpPagerAdapter extends PagerAdapter {
    /**
     * Page order here sets both the tab captions and the page count, and must match the order of
     * contentId in instantiateItem.
     */
    private static String titles [] = {
            "HELP",
            "SUPPORTED VENDORS",
            "CONTROLS",
            "FAQ",
            "CHANGELOG",
            "ABOUT",
    };

    private final Context context;
    /**
     * One int per page, indexed the same way as titles.
     */
    private int scrollPosition[] = new int[titles.length];

    public HelpPagerAdapter (Context context) {
        this.context = context;

        for (int i = 0; i < titles.length; i++ ) {
            scrollPosition[i] = 0;
        }

    }

    /**
     * Creates the directory tree if needed, then writes content as UTF-8 to strFileDir/filename,
     * truncating any existing file. Any Throwable, including a failed mkdirs that later makes the
     * stream constructor throw, is swallowed and reported only as a false return.
     */
    private boolean createFile (String strFileDir, String filename, String content) {
        boolean success = false;
        try {
            File file = new File(strFileDir);

            if (!file.exists()) {
                file.mkdirs();
            }

            String strOutFile = strFileDir + "/" + filename;
            FileOutputStream fos = new FileOutputStream(strOutFile);
            Writer out = new OutputStreamWriter(fos, "UTF-8");

            try {
                out.write(content);
                out.flush();
            } finally {
                // Closing in finally releases the underlying FileOutputStream even when write or
                // flush throws.
                out.close();
            }

            success = true;
        } catch (Throwable t ) {
        }
        return success;
    }

    /**
     * Builds one HTML page: a disclaimer, then a table with one row per make/model pair, in the
     * order IPCameraFactory returns them. Each capability column is derived from which URLs, ports
     * and PTZ commands the camera profile defines, not from the real device.
     */
    private String getSupportedDeviceHTML () {
        String disclaimer = "<B><I>Disclaimer</I></B>:<BR>" +
                "<font color='#CCCC00'>Audio/PTZ/Options indicators " +
                "shown in this list are based on the driver and not on a " +
                "specific model. " +
                "Some cameras may show audio or ptz capabilities in the list but the " +
                "device may not actually physically support the features." +
                "</font><BR/><BR/>More devices and features are planned and will be added each release. " +
                "H.264 will be supported at some point as well.";

        String style = "<head><style css='text/css'><body {background-color: black; text-color: white}</style></head>";

        String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/><html>" + style + "<body bgcolor='black' text='#CCCCCC'>" + disclaimer +
                "<BR/><BR/><table border='2' bordercolor='#666666' cellpadding='2' bgcolor='black' text='#CCCCCC' style='border-collapse: collapse;empty-cells: hide'>";

        html = html.concat("<tr><th>Make</th><th>Model</th><th>Video Format</th><th>PTZ</th><th>Audio</th>" +
            "<th>Options</th></tr>");

        // build the html table with all the columns..
        ArrayList<String> makes = IPCameraFactory.getMakes();
        for (String make : makes) {
            ArrayList<String> models = IPCameraFactory.getModelsForMake(make);
            int modelCtr = 0;
            for (String model : models) {
                IPCamera cam = IPCameraFactory.profileForMakeModel(make, model);

                // Each flag is true only when the profile defines that URL, port or command.
                boolean jpeg = cam.getSnapshotURL() != null ? true : false;
                boolean mjpeg = cam.getMjpegURL() != null ? true : false;
                boolean mediaport = cam.getMediaPort() > 0 ? true : false;
                boolean ptzleft = cam.getPTZCommand(PTZ.MOVE_LEFT) != null ? true : false;
                boolean ptzupleft = cam.getPTZCommand(PTZ.MOVE_UPLEFT) != null ? true : false;
                boolean motion = cam.getPTZCommand(PTZ.MOTION_ON) != null ? true : false;
                boolean relay = cam.getPTZCommand(PTZ.RELAY_ON) != null ? true : false;
                boolean irled = cam.getPTZCommand(PTZ.INFRARED_OFF) != null ? true : false;
                boolean reboot = cam.getPTZCommand(PTZ.REBOOT) != null ? true : false;

                String videoFormat = "&nbsp;";
                // A positive media port wins over the jpeg/mjpeg flags. For example, jpeg and
                // mjpeg set with port 0 gives "jpeg/mjpeg", but any port above 0 gives the H.264
                // text. When no flag is set, the cell keeps a non-breaking space so the bordered
                // cell still renders.
                if (!mjpeg & jpeg & !mediaport) {
                    videoFormat = "jpeg";
                } else if (mjpeg & jpeg & !mediaport) {
                    videoFormat = "jpeg/mjpeg";
                } else if (mediaport) {
                    videoFormat = "jpeg/mjpeg<BR>(H.264 planned)";
                } else if (mjpeg & !jpeg & !mediaport) {
                    videoFormat = "mjpeg";
                }

                String options = "";
                // Builds a comma-separated list in a fixed order. For example, motion and reboot
                // only gives "Motion, Reboot".
                if (motion) options = options + "Motion";
                if (relay) {
                    if (options.length() > 0) options = options + ", ";
                    options = options + "Relay";
                }
                if (irled) {
                    if (options.length() > 0) options = options + ", ";
                    options = options + "IR led";
                }
                if (reboot) {
                    if (options.length() > 0) options = options + ", ";
                    options = options + "Reboot";
                }
                if (options == "") {
                    options = "&nbsp;";
                }


                // A diagonal command means 8-way even if MOVE_LEFT is missing; MOVE_LEFT alone
                // gives 4-way; neither leaves the cell blank.
                String ptz = (!ptzleft && !ptzupleft) ? "&nbsp;" : ptzupleft ? "8-way" : "4-way";

                boolean listen = cam.getAudioStreamer() != null ? true : false;
                boolean talk = cam.supportsTalk();

                // add row for the device
                if (modelCtr == 0) {
                    html = html.concat("<tr><td><font color='#00CF00'><B>" + make + "</B></font></td><td>" + model + "</td>");
                } else {
                    html = html.concat("<tr><td>&nbsp;</td><td>" + model + "</td>");
                }
                html = html.concat("<td align='center'>" + videoFormat + "</td>");
                html = html.concat("<td align = 'center'>" + ptz + "</td>");
                html = html.concat("<td align='center'>");
                // Audio column: listen comes from having an audio streamer, talk from
                // supportsTalk, and both together give "Listen / Talk".
                if (listen && talk) {
                    html = html.concat("Listen / Talk");
                } else if (listen) {
                    html = html.concat("Listen");
                } else if (talk) {
                    html = html.concat("Talk");
                } else html = html.concat("&nbsp;");

                html = html.concat("</td>");
                html = html.concat("<td align='center'>" + options + "</td>");

                html = html.concat("</tr>");
                modelCtr++;
            }
        }
        html = html.concat("</table></body></html>");

        return html;
    }

    private String getSupportedDeviceFilename () {
        return "supported_devices.html";
    }

    /**
     * Falls back to "unknown" if the package lookup fails, so the temp path and the mail subject
     * still get a value.
     */
    private String getAppVersionString () {
        String versionName = "unknown";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionName;
    }

    /**
     * Gives external storage root + "/temp/" + version name, for example ".../temp/unknown" when
     * the version cannot be read. Each app version therefore gets its own cache folder.
     */
    private String getTempPathForCurrentAppVersion () {
        String strFile = (Environment.getExternalStorageDirectory().getAbsolutePath()) + "/temp";
        strFile = strFile + "/" + getAppVersionString();
        return strFile;

    }


    /**
     * Deletes any old copy, regenerates the HTML and writes it. Returns createFile's result, so
     * false means the cache file may be missing.
     */
    private boolean createSupportedDevicesCache() {
        // create a temporary file cache of supported devices list in external storage
        String strFile = getTempPathForCurrentAppVersion();

        String filename = getSupportedDeviceFilename();
        File file = new File(strFile + "/" + filename);
        if (file.exists()) {
            file.delete();
        }

        // generate html
        String html = getSupportedDeviceHTML();

        // write to flash
        return createFile(strFile, filename, html);
    }

    private void sendSupportedDevicesList () {
        String strFile = getTempPathForCurrentAppVersion();
        String filename = getSupportedDeviceFilename();
        strFile = strFile + "/" + filename;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "myLiveCams " + getAppVersionString() + " - Supported Devices");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Attached is the list of supported devices for myLiveCams");
        i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + strFile));
        try {
            // When no activity can handle the chooser, the exception is swallowed and nothing is
            // sent.
            context.startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {

        }

    }



    @Override
    public String getPageTitle(int position) {
        // position must be within 0 to 5, otherwise the array access throws.
        return titles[position];
    }


    @Override
    public int getCount() {
        // Page count comes from titles, so contentId in instantiateItem needs the same length.
        return titles.length;
    }

    @Override
    public Object instantiateItem(View pager, int position) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = null;

        // Same order as titles: index n here is the body text of tab n.
        int contentId[] = new int[] {
                R.string.dialog_welcome_text,
                R.string.help_supported_vendors,
                R.string.help_controls_tv,
                R.string.help_faq,
                R.string.dialog_changelog_text,
                R.string.help_about
        };

        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Pages default to tab_faq; the about and supported-vendors ids switch to their
                // own layouts.
                int resId = R.layout.tab_faq;

                // tab6 is about page (images/text)
                if (contentId[position] == R.string.help_about) {
                    resId = R.layout.tab_about;
                }

                if (contentId[position] == R.string.help_supported_vendors) {
                    resId = R.layout.tab_webview;
                }

                v = inflater.inflate(resId, null);

                TextView msg = (TextView) v.findViewById(R.id.message_help);
                if (msg != null) {
                    String vendorList = "";
                    CharSequence help = context.getText(contentId[position]);

                    if (contentId[position] == R.string.help_supported_vendors) {
                        help = help.toString().concat("\n\n" + vendorList);
                    }

                    // Each call removes one token pair and colors the text between it, so the loop
                    // repeats until no "#/" remains. For example, "a #/x#/ b" becomes "a x b" with
                    // x green. Yellow "##" pairs are handled after all green pairs.
                    while (help.toString().indexOf("#/") > -1) {
                        help = setSpanBetweenTokens(help, "#/", new ForegroundColorSpan(0xff00cc00));
                    }
                    while (help.toString().indexOf("##") > -1) {
                        help = setSpanBetweenTokens(help, "##", new ForegroundColorSpan(0xffffff00));
                    }

                    msg.setText(help, TextView.BufferType.SPANNABLE);
                    msg.setMovementMethod(LinkMovementMethod.getInstance());
                }

                msg = (TextView) v.findViewById(R.id.message_about);
                if (msg != null) {
                    String email = context.getString(R.string.email_support);
                    String copyright = context.getString(R.string.copyright);
                    String url = context.getString(R.string.url_homepage);

                    // An empty string is used here instead of "unknown" when the package lookup
                    // fails.
                    String versionName = "";
                    try {
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {}

                    String message = context.getString(contentId[position],
                            "myLiveCams", versionName,
                            email,
                            url, copyright);
                    msg.setText(message);

                    ImageButton btn = (ImageButton) v.findViewById(R.id.btn_twitter);
                    // Each social button opens its URL from string resources in a browser via
                    // ACTION_VIEW.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_twitter)));
                            context.startActivity(browserIntent);
                        }
                    });
                    btn = (ImageButton) v.findViewById(R.id.btn_facebook);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_facebook)));
                            context.startActivity(browserIntent);
                        }
                    });
                    btn = (ImageButton) v.findViewById(R.id.btn_youtube);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_youtube)));
                            context.startActivity(browserIntent);
                        }
                    });
                }

                WebView wv = (WebView) v.findViewById(R.id.help_webview);
                if (wv != null) {
                    // Black background matches the dark HTML styling and avoids a white flash
                    // while the page loads.
                    wv.setBackgroundColor(Color.parseColor("#000000"));

                    wv.getSettings().setJavaScriptEnabled(false);
                    // JavaScript stays off; the page is loaded remotely rather than from the cache
                    // file written by createSupportedDevicesCache.
                    wv.loadUrl("http://www.vendor.example/myLiveCams/" + getSupportedDeviceFilename());
                }


                ViewPager viewPager = (ViewPager) pager;
                // The returned view is also the key object, which is why isViewFromObject can
                // compare with equals.
                viewPager.addView(v, 0);
                break;

        }
        return v;
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
        ((ViewPager)pager).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void finishUpdate(View view) {}

    @Override
    public void restoreState(Parcelable p, ClassLoader c) {}

    @Override
    public void startUpdate(View view) {}


    /**
     * Applies every style in cs to the text between the first two occurrences of token, then
     * removes both tokens. For text "a#/bc#/d" with "#/": start = 1 + 2 = 3 and end = 5, so "bc"
     * is styled. The result is "abcd" with the span on indices 1 to 3. Only the first pair is
     * handled per call.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {
        // Start and end refer to the points where the span will apply
        int tokenLen = token.length();
        int start = text.toString().indexOf(token) + tokenLen;
        int end = text.toString().indexOf(token, start);
        if (start > -1 && end > -1){
            // Copy the spannable string to a mutable spannable string
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (CharacterStyle c : cs) {
                ssb.setSpan(c, start, end, 0);
            }
            // Delete the tokens before and after the span
            ssb.delete(end, end + tokenLen);
            ssb.delete(start - tokenLen, start);

            text = ssb;
        }
        // Return text by default
        return text;
    }



}
