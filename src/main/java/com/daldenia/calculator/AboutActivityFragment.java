/*
 * Builds the about screen by inflating a layout, binding its image and text views, and filling
 * them with string resources and with values from MainActivity's companion: the version name,
 * premium flag, ad counter and version code. All of this happens in one pass of onCreateView.
 */
package com.daldenia.calculator;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Displays content from fragment_about.xml in AboutActivity.<br>
 * Set up variables from AboutActivity content.
 */
public class AboutActivityFragment extends Fragment {

    /**
     * These view fields stay null until onCreateView binds them from the inflated layout.
     */
    ImageView imageView;
    TextView textViewName, textViewCopyright, textViewVersion, textViewAdMax, textViewWhatIsNew,
            textViewDonate, tv, textViewEmailLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, so attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // set the variables to the control from fragment_about.xml
        imageView = view.findViewById(R.id.imageView);
        textViewVersion = view.findViewById(R.id.textViewVersion);
        textViewCopyright = view.findViewById(R.id.textViewCopyright);
        textViewName = view.findViewById(R.id.textViewName);
        textViewWhatIsNew = view.findViewById(R.id.textViewWhatIsNew);
        textViewAdMax = view.findViewById(R.id.textViewAdMax);
        textViewDonate = view.findViewById(R.id.textViewDonate);
        textViewEmailLink = view.findViewById(R.id.textViewEmailLink);

        imageView.setImageResource(R.mipmap.ic_launcher);
        textViewVersion.setText(getResources().getString(R.string.version) + " " + MainActivity.Companion.getVersionName());
        textViewVersion.setTextColor(Color.DKGRAY);
        textViewCopyright.setText(R.string.copyright);
        textViewCopyright.setTextColor(Color.BLACK);
        textViewName.setText(R.string.karlyamashita);
        textViewName.setTextColor(Color.BLACK);
        textViewWhatIsNew.setText(R.string.updates);
        textViewWhatIsNew.setTextColor(Color.BLACK);
        // Premium users see the purchased text and everyone else sees the ad counter. Either way
        // the version code is then appended in parentheses, so a counter of 5 with code 12 reads
        // "5 (12)".
        if(MainActivity.Companion.getPremiumSubscription()) {
            textViewAdMax.setText(R.string.purchased);
        } else {
            textViewAdMax.setText(Integer.toString(MainActivity.Companion.getMaxAdCounter()));
        }
        textViewAdMax.append (" (");
        textViewAdMax.append(Integer.toString(MainActivity.Companion.getVersionCode()));
        textViewAdMax.append(")");
        // The single-argument setTextSize takes scaled pixels.
        textViewAdMax.setTextSize(10);
        textViewAdMax.setTextColor(Color.LTGRAY);
        textViewDonate.setText(R.string.donate);
        textViewDonate.setTextColor(Color.BLACK);


        textViewEmailLink.setClickable(true);
        textViewEmailLink.setTextColor(Color.BLUE);
        // Without LinkMovementMethod the anchor in the HTML would show as text but would not
        // respond to taps.
        textViewEmailLink.setMovementMethod(LinkMovementMethod.getInstance());
        textViewEmailLink.setText(Html.fromHtml("<a href=\"mailto:support@calculator.example?subject=Crossover Calculator question...\"> Email developer </a>"));

        return view;
    }

}
