/*
 * Turns a list of JSON server entries into spinner rows that show an entry's "Name" text next to a
 * flag picture chosen from that name. getView and getDropDownView run the same steps. Each
 * inflates spinner_item, reads the item at the position as a JSONObject and sets its name. It then
 * walks a fixed chain of substring tests on the lowercased name, where the first test that hits
 * picks a drawable, and a name that hits none of them gets ic_app_icon. The adapter keeps no state
 * of its own beyond the list held by ArrayAdapter, and getItem only narrows items to JSONObject.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dastan.prince.myvpnksa.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Raw ArrayAdapter whose items must be JSONObject instances. Both view methods and getItem cast to
 * JSONObject, so any other item type makes them throw ClassCastException. In the view methods that
 * cast sits before the try block, so the catch there does not stop it.
 */
public class CountryFlagAdapter extends ArrayAdapter {
    /**
     * Builds one row of the open drop-down list. The row shows the entry's name and a flag chosen
     * by scanning the lowercased name through nested tests, where each level either goes deeper or
     * drops to the setImageResource call placed just after its closing brace.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no earlier row's text
        // or icon can carry over into this one. Passing parent with attachToRoot false lets the
        // parent's layout params apply without adding the row to it.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        // Both ids are looked up in the row just inflated. If spinner_item lacks either one, the
        // later setText or setImageResource throws inside the try, and the row comes back without
        // that content.
        TextView textView = inflate.findViewById(R.id.server_item_title);
        ImageView imageView = inflate.findViewById(R.id.server_item_icon);
        // The cast runs before the try, so a non-JSONObject item throws out of this method. A null
        // item passes the cast and then fails at getString inside the try, which returns the bare
        // row.
        JSONObject entry = (JSONObject) super.getItem(position);
        try {
            // getString throws JSONException when the entry has no "Name" key, and the catch below
            // then returns the row showing the layout's defaults. The text is set before any
            // matching, so an icon failure later on leaves the name on screen.
            String name = entry.getString("Name");
            textView.setText(name);
            // All tests below run on this lowercased copy, while the row keeps showing the name in
            // its original case. toLowerCase here uses the default locale.
            String lowerCase = name.toLowerCase();
            // Tests run top to bottom and the first hit decides, so order matters. "United States,
            // Canada" lowercases to a string holding "states", so it hits the third level and gets
            // us, even though "canada" is tested much later. Matching is by substring anywhere in
            // the name, so extra words around the country do not block a hit.
            if (!lowerCase.contains("SG") && !lowerCase.contains("singapore")) {
                // Example: "Tokyo, Japan" becomes "tokyo, japan". It passes the Singapore level,
                // holds "japan" here, and leaves this block for the jp drawable.
                if (!lowerCase.contains("JP") && !lowerCase.contains("japan")) {
                    // The word tested is "states", so any name holding it, such as "United States
                    // East", gets us whatever else the name says.
                    if (!lowerCase.contains("US") && !lowerCase.contains("states")) {
                        // "Mumbai India" holds "india" and takes the in drawable. "Jakarta
                        // Indonesia" does not contain "india", so it passes this level and reaches
                        // its own test further down.
                        if (!lowerCase.contains("IN") && !lowerCase.contains("india")) {
                            // "United Kingdom" lowercased holds "kingdom" and none of the three
                            // earlier words, so it gets the uk drawable.
                            if (!lowerCase.contains("UK") && !lowerCase.contains("kingdom")) {
                                // "Seoul, South Korea" holds "korea" here and resolves to the kr
                                // drawable.
                                if (!lowerCase.contains("KR") && !lowerCase.contains("korea")) {
                                    // A hit on "denmark" falls out to the dk drawable after this
                                    // level's closing brace, not to de.
                                    if (!lowerCase.contains("DE") && !lowerCase.contains("denmark")) {
                                        // "Manila Philippines" holds "philippines" and gets ph.
                                        // Names that reach this level have already passed the
                                        // seven tests above.
                                        if (!lowerCase.contains("PH") && !lowerCase.contains("philippines")) {
                                            // "Amsterdam Netherlands" passes every earlier word
                                            // and hits "netherlands", giving nl.
                                            if (!lowerCase.contains("NL") && !lowerCase.contains("netherlands")) {
                                                // "Paris France" hits "france" here and resolves to
                                                // fr.
                                                if (!lowerCase.contains("FR") && !lowerCase.contains("france")) {
                                                    // A name holding "germany" takes the de drawable
                                                    // below. For example, "Frankfurt Germany" fails the
                                                    // first ten tests and hits this one.
                                                    if (!lowerCase.contains("DE") && !lowerCase.contains("germany")) {
                                                        // The word includes its space, so the name must
                                                        // spell "costa rica" with one space to hit here.
                                                        // "San Jose Costa Rica" does, and gets cr.
                                                        if (!lowerCase.contains("CR") && !lowerCase.contains("costa rica")) {
                                                            // "Santiago Chile" hits "chile" and resolves to the
                                                            // cl drawable.
                                                            if (!lowerCase.contains("CL") && !lowerCase.contains("chile")) {
                                                                // "Warsaw Poland" hits "poland" and resolves to pl.
                                                                if (!lowerCase.contains("PL") && !lowerCase.contains("poland")) {
                                                                    // "Moscow Russia" hits "russia" and resolves to ru.
                                                                    if (!lowerCase.contains("RU") && !lowerCase.contains("russia")) {
                                                                        // "Istanbul Turkey" hits "turkey" and resolves to
                                                                        // tr.
                                                                        if (!lowerCase.contains("TR") && !lowerCase.contains("turkey")) {
                                                                            // "Milan Italy" hits "italy" and resolves to the it
                                                                            // drawable.
                                                                            if (!lowerCase.contains("IT") && !lowerCase.contains("italy")) {
                                                                                // "Jakarta Indonesia" reaches this point because it
                                                                                // matched none of the seventeen earlier levels, and
                                                                                // it gets the id drawable below.
                                                                                if (!lowerCase.contains("ID") && !lowerCase.contains("indonesia")) {
                                                                                    if (lowerCase.contains("SG") || lowerCase.contains("singapore")) {
                                                                                        imageView.setImageResource(R.drawable.sg);
                                                                                        return inflate;
                                                                                    }
                                                                                    // A second run of levels starts here and goes down
                                                                                    // to the iraq test. Their drawables follow in
                                                                                    // reverse order below, from iq at the deepest level
                                                                                    // back up to my for this one.
                                                                                    if (!lowerCase.contains("MY") && !lowerCase.contains("myanmar")) {
                                                                                        // "Bangkok Thailand" hits "thailand" and resolves to
                                                                                        // th.
                                                                                        if (!lowerCase.contains("TH") && !lowerCase.contains("thailand")) {
                                                                                            // The word has no space, so a name must contain
                                                                                            // "hongkong" as a single word to hit here and get
                                                                                            // hk.
                                                                                            if (!lowerCase.contains("HK") && !lowerCase.contains("hongkong")) {
                                                                                                // "Taipei Taiwan" hits "taiwan" and resolves to tw.
                                                                                                if (!lowerCase.contains("TW") && !lowerCase.contains("taiwan")) {
                                                                                                    // "Tel Aviv Israel" hits "israel" and resolves to
                                                                                                    // il.
                                                                                                    if (!lowerCase.contains("IL") && !lowerCase.contains("israel")) {
                                                                                                        // "Nairobi Kenya" hits "kenya" and resolves to ke.
                                                                                                        if (!lowerCase.contains("KE") && !lowerCase.contains("kenya")) {
                                                                                                            // "Sao Paulo Brazil" hits "brazil" and resolves to
                                                                                                            // br.
                                                                                                            if (!lowerCase.contains("BR") && !lowerCase.contains("brazil")) {
                                                                                                                // "Toronto Canada" hits "canada" here and gets ca.
                                                                                                                // Canada is only reached when no earlier word
                                                                                                                // matched, which is why the "United States, Canada"
                                                                                                                // example ends at us instead.
                                                                                                                if (!lowerCase.contains("CA") && !lowerCase.contains("canada")) {
                                                                                                                    // Any name containing the letters "oman" anywhere,
                                                                                                                    // not only as a separate word, ends at the om
                                                                                                                    // drawable once it gets this far.
                                                                                                                    if (!lowerCase.contains("OM") && !lowerCase.contains("oman")) {
                                                                                                                        // "Dhaka Bangladesh" hits "bangladesh" and resolves
                                                                                                                        // to bd.
                                                                                                                        if (!lowerCase.contains("BD") && !lowerCase.contains("bangladesh")) {
                                                                                                                            // "Male Maldives" hits "maldives" and resolves to
                                                                                                                            // mv.
                                                                                                                            if (!lowerCase.contains("MV") && !lowerCase.contains("maldives")) {
                                                                                                                                // Example: "Riyadh, Saudi Arabia" lowercases to
                                                                                                                                // "riyadh, saudi arabia". That string holds none of
                                                                                                                                // the earlier words, hits "saudi" here, and gets sa.
                                                                                                                                if (!lowerCase.contains("SA") && !lowerCase.contains("saudi")) {
                                                                                                                                    // "Doha Qatar" hits "qatar" and resolves to qa.
                                                                                                                                    if (!lowerCase.contains("QA") && !lowerCase.contains("qatar")) {
                                                                                                                                        // "Kuwait City" hits "kuwait" and resolves to kw.
                                                                                                                                        if (!lowerCase.contains("KW") && !lowerCase.contains("kuwait")) {
                                                                                                                                            // Neither "iran" nor "iraq" contains the other, so
                                                                                                                                            // "Tehran Iran" stops here with ir, while "Baghdad,
                                                                                                                                            // Iraq" passes on and takes iq.
                                                                                                                                            if (!lowerCase.contains("IR") && !lowerCase.contains("iran")) {
                                                                                                                                                if (!lowerCase.contains("IQ") && !lowerCase.contains("iraq")) {
                                                                                                                                                    // Fallback when no level hits: the row shows the app
                                                                                                                                                    // icon. An empty name, or one such as "Auto" with no
                                                                                                                                                    // country word, ends here.
                                                                                                                                                    imageView.setImageResource(R.drawable.ic_app_icon);
                                                                                                                                                    return inflate;
                                                                                                                                                }
                                                                                                                                                imageView.setImageResource(R.drawable.iq);
                                                                                                                                                return inflate;
                                                                                                                                            }
                                                                                                                                            imageView.setImageResource(R.drawable.ir);
                                                                                                                                            return inflate;
                                                                                                                                        }
                                                                                                                                        imageView.setImageResource(R.drawable.kw);
                                                                                                                                        return inflate;
                                                                                                                                    }
                                                                                                                                    imageView.setImageResource(R.drawable.qa);
                                                                                                                                    return inflate;
                                                                                                                                }
                                                                                                                                imageView.setImageResource(R.drawable.sa);
                                                                                                                                return inflate;
                                                                                                                            }
                                                                                                                            imageView.setImageResource(R.drawable.mv);
                                                                                                                            return inflate;
                                                                                                                        }
                                                                                                                        imageView.setImageResource(R.drawable.bd);
                                                                                                                        return inflate;
                                                                                                                    }
                                                                                                                    imageView.setImageResource(R.drawable.om);
                                                                                                                    return inflate;
                                                                                                                }
                                                                                                                imageView.setImageResource(R.drawable.ca);
                                                                                                                return inflate;
                                                                                                            }
                                                                                                            imageView.setImageResource(R.drawable.br);
                                                                                                            return inflate;
                                                                                                        }
                                                                                                        imageView.setImageResource(R.drawable.ke);
                                                                                                        return inflate;
                                                                                                    }
                                                                                                    imageView.setImageResource(R.drawable.il);
                                                                                                    return inflate;
                                                                                                }
                                                                                                imageView.setImageResource(R.drawable.tw);
                                                                                                return inflate;
                                                                                            }
                                                                                            imageView.setImageResource(R.drawable.hk);
                                                                                            return inflate;
                                                                                        }
                                                                                        imageView.setImageResource(R.drawable.th);
                                                                                        return inflate;
                                                                                    }
                                                                                    imageView.setImageResource(R.drawable.my);
                                                                                    return inflate;
                                                                                }
                                                                                imageView.setImageResource(R.drawable.id);
                                                                                return inflate;
                                                                            }
                                                                            imageView.setImageResource(R.drawable.it);
                                                                            return inflate;
                                                                        }
                                                                        imageView.setImageResource(R.drawable.tr);
                                                                        return inflate;
                                                                    }
                                                                    imageView.setImageResource(R.drawable.ru);
                                                                    return inflate;
                                                                }
                                                                imageView.setImageResource(R.drawable.pl);
                                                                return inflate;
                                                            }
                                                            imageView.setImageResource(R.drawable.cl);
                                                            return inflate;
                                                        }
                                                        imageView.setImageResource(R.drawable.cr);
                                                        return inflate;
                                                    }
                                                    imageView.setImageResource(R.drawable.de);
                                                    return inflate;
                                                }
                                                imageView.setImageResource(R.drawable.fr);
                                                return inflate;
                                            }
                                            imageView.setImageResource(R.drawable.nl);
                                            return inflate;
                                        }
                                        imageView.setImageResource(R.drawable.ph);
                                        return inflate;
                                    }
                                    imageView.setImageResource(R.drawable.dk);
                                    return inflate;
                                }
                                imageView.setImageResource(R.drawable.kr);
                                return inflate;
                            }
                            imageView.setImageResource(R.drawable.uk);
                            return inflate;
                        }
                        imageView.setImageResource(R.drawable.in);
                        return inflate;
                    }
                    imageView.setImageResource(R.drawable.us);
                    return inflate;
                }
                imageView.setImageResource(R.drawable.jp);
                return inflate;
            }
            // Reached only when the very first level hits, that is, a name containing "singapore"
            // gets sg.
            imageView.setImageResource(R.drawable.sg);
            return inflate;
        } catch (Exception ignored) {
            return inflate;
        }
    }

    /**
     * Narrows the stored item to JSONObject before returning it as Object, so a non-JSONObject
     * item throws ClassCastException here. The view methods call super.getItem directly and do not
     * go through this override.
     */
    @Override
    public Object getItem(int position) {
        return (JSONObject) super.getItem(position);
    }

    /**
     * Builds the row shown in the closed spinner. It repeats getDropDownView step for step, so any
     * edit to the name-to-flag chain has to be made in both methods to keep the closed and open
     * rows in agreement.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // As in the drop-down path, a fresh row is inflated on every call and convertView is not
        // reused.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        TextView textView = inflate.findViewById(R.id.server_item_title);
        ImageView imageView = inflate.findViewById(R.id.server_item_icon);
        // The cast sits outside the try, as in getDropDownView, so a wrong item type throws from
        // here while a null item is caught below.
        JSONObject entry = (JSONObject) super.getItem(position);
        try {
            // A missing "Name" key throws here and skips straight to the catch, leaving the row's
            // text and icon at their layout defaults.
            String name = entry.getString("Name");
            textView.setText(name);
            // Lowercased copy used only for matching; the displayed text keeps its original case.
            String lowerCase = name.toLowerCase();
            // Same first-hit order as getDropDownView: sg, jp, us, in, uk, kr, dk, ph, nl, fr, de,
            // cr, cl, pl, ru, tr, it, id, then my through iq. A name that hits nothing gets
            // ic_app_icon.
            if (!lowerCase.contains("SG") && !lowerCase.contains("singapore")) {
                if (!lowerCase.contains("JP") && !lowerCase.contains("japan")) {
                    if (!lowerCase.contains("US") && !lowerCase.contains("states")) {
                        if (!lowerCase.contains("IN") && !lowerCase.contains("india")) {
                            if (!lowerCase.contains("UK") && !lowerCase.contains("kingdom")) {
                                if (!lowerCase.contains("KR") && !lowerCase.contains("korea")) {
                                    // A hit on "denmark" resolves to dk below, matching the
                                    // drop-down method.
                                    if (!lowerCase.contains("DE") && !lowerCase.contains("denmark")) {
                                        if (!lowerCase.contains("PH") && !lowerCase.contains("philippines")) {
                                            if (!lowerCase.contains("NL") && !lowerCase.contains("netherlands")) {
                                                if (!lowerCase.contains("FR") && !lowerCase.contains("france")) {
                                                    if (!lowerCase.contains("DE") && !lowerCase.contains("germany")) {
                                                        if (!lowerCase.contains("CR") && !lowerCase.contains("costa rica")) {
                                                            if (!lowerCase.contains("CL") && !lowerCase.contains("chile")) {
                                                                if (!lowerCase.contains("PL") && !lowerCase.contains("poland")) {
                                                                    if (!lowerCase.contains("RU") && !lowerCase.contains("russia")) {
                                                                        if (!lowerCase.contains("TR") && !lowerCase.contains("turkey")) {
                                                                            if (!lowerCase.contains("IT") && !lowerCase.contains("italy")) {
                                                                                if (!lowerCase.contains("ID") && !lowerCase.contains("indonesia")) {
                                                                                    if (lowerCase.contains("SG") || lowerCase.contains("singapore")) {
                                                                                        imageView.setImageResource(R.drawable.sg);
                                                                                        return inflate;
                                                                                    }
                                                                                    // Second run of levels, mirrored from the drop-down
                                                                                    // method, from myanmar down to iraq.
                                                                                    if (!lowerCase.contains("MY") && !lowerCase.contains("myanmar")) {
                                                                                        if (!lowerCase.contains("TH") && !lowerCase.contains("thailand")) {
                                                                                            if (!lowerCase.contains("HK") && !lowerCase.contains("hongkong")) {
                                                                                                if (!lowerCase.contains("TW") && !lowerCase.contains("taiwan")) {
                                                                                                    if (!lowerCase.contains("IL") && !lowerCase.contains("israel")) {
                                                                                                        if (!lowerCase.contains("KE") && !lowerCase.contains("kenya")) {
                                                                                                            if (!lowerCase.contains("BR") && !lowerCase.contains("brazil")) {
                                                                                                                if (!lowerCase.contains("CA") && !lowerCase.contains("canada")) {
                                                                                                                    if (!lowerCase.contains("OM") && !lowerCase.contains("oman")) {
                                                                                                                        if (!lowerCase.contains("BD") && !lowerCase.contains("bangladesh")) {
                                                                                                                            if (!lowerCase.contains("MV") && !lowerCase.contains("maldives")) {
                                                                                                                                if (!lowerCase.contains("SA") && !lowerCase.contains("saudi")) {
                                                                                                                                    if (!lowerCase.contains("QA") && !lowerCase.contains("qatar")) {
                                                                                                                                        if (!lowerCase.contains("KW") && !lowerCase.contains("kuwait")) {
                                                                                                                                            if (!lowerCase.contains("IR") && !lowerCase.contains("iran")) {
                                                                                                                                                if (!lowerCase.contains("IQ") && !lowerCase.contains("iraq")) {
                                                                                                                                                    // No level hit, so the closed spinner shows the app
                                                                                                                                                    // icon, the same as the drop-down row for this name.
                                                                                                                                                    imageView.setImageResource(R.drawable.ic_app_icon);
                                                                                                                                                    return inflate;
                                                                                                                                                }
                                                                                                                                                imageView.setImageResource(R.drawable.iq);
                                                                                                                                                return inflate;
                                                                                                                                            }
                                                                                                                                            imageView.setImageResource(R.drawable.ir);
                                                                                                                                            return inflate;
                                                                                                                                        }
                                                                                                                                        imageView.setImageResource(R.drawable.kw);
                                                                                                                                        return inflate;
                                                                                                                                    }
                                                                                                                                    imageView.setImageResource(R.drawable.qa);
                                                                                                                                    return inflate;
                                                                                                                                }
                                                                                                                                imageView.setImageResource(R.drawable.sa);
                                                                                                                                return inflate;
                                                                                                                            }
                                                                                                                            imageView.setImageResource(R.drawable.mv);
                                                                                                                            return inflate;
                                                                                                                        }
                                                                                                                        imageView.setImageResource(R.drawable.bd);
                                                                                                                        return inflate;
                                                                                                                    }
                                                                                                                    imageView.setImageResource(R.drawable.om);
                                                                                                                    return inflate;
                                                                                                                }
                                                                                                                imageView.setImageResource(R.drawable.ca);
                                                                                                                return inflate;
                                                                                                            }
                                                                                                            imageView.setImageResource(R.drawable.br);
                                                                                                            return inflate;
                                                                                                        }
                                                                                                        imageView.setImageResource(R.drawable.ke);
                                                                                                        return inflate;
                                                                                                    }
                                                                                                    imageView.setImageResource(R.drawable.il);
                                                                                                    return inflate;
                                                                                                }
                                                                                                imageView.setImageResource(R.drawable.tw);
                                                                                                return inflate;
                                                                                            }
                                                                                            imageView.setImageResource(R.drawable.hk);
                                                                                            return inflate;
                                                                                        }
                                                                                        imageView.setImageResource(R.drawable.th);
                                                                                        return inflate;
                                                                                    }
                                                                                    imageView.setImageResource(R.drawable.my);
                                                                                    return inflate;
                                                                                }
                                                                                imageView.setImageResource(R.drawable.id);
                                                                                return inflate;
                                                                            }
                                                                            imageView.setImageResource(R.drawable.it);
                                                                            return inflate;
                                                                        }
                                                                        imageView.setImageResource(R.drawable.tr);
                                                                        return inflate;
                                                                    }
                                                                    imageView.setImageResource(R.drawable.ru);
                                                                    return inflate;
                                                                }
                                                                imageView.setImageResource(R.drawable.pl);
                                                                return inflate;
                                                            }
                                                            imageView.setImageResource(R.drawable.cl);
                                                            return inflate;
                                                        }
                                                        imageView.setImageResource(R.drawable.cr);
                                                        return inflate;
                                                    }
                                                    imageView.setImageResource(R.drawable.de);
                                                    return inflate;
                                                }
                                                imageView.setImageResource(R.drawable.fr);
                                                return inflate;
                                            }
                                            imageView.setImageResource(R.drawable.nl);
                                            return inflate;
                                        }
                                        imageView.setImageResource(R.drawable.ph);
                                        return inflate;
                                    }
                                    imageView.setImageResource(R.drawable.dk);
                                    return inflate;
                                }
                                imageView.setImageResource(R.drawable.kr);
                                return inflate;
                            }
                            imageView.setImageResource(R.drawable.uk);
                            return inflate;
                        }
                        imageView.setImageResource(R.drawable.in);
                        return inflate;
                    }
                    imageView.setImageResource(R.drawable.us);
                    return inflate;
                }
                imageView.setImageResource(R.drawable.jp);
                return inflate;
            }
            // A name containing "singapore" stops at the first level and gets sg.
            imageView.setImageResource(R.drawable.sg);
            return inflate;
        } catch (Exception ignored) {
            return inflate;
        }
    }

    /**
     * Items should be JSONObjects carrying a "Name" string. The overridden view methods inflate
     * spinner_item themselves instead of relying on the layout id passed to ArrayAdapter here.
     */
    public CountryFlagAdapter(Context context, ArrayList<JSONObject> items) {
        super(context, R.layout.spinner_item, items);
    }
}
