package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for com.hbb20:ccp's CountryCodePicker (its releases need Material and AppCompat
 * versions that this build's aapt cannot link). A spinner of the world's countries, each shown
 * by its name in the picker's language (from java.util.Locale) and its international dial code
 * (a table below). It can be tied to the EditText that holds the number without its country
 * code, and tells whether the full number has a plausible length: 6 to 13 digits after the trunk
 * zero, and no more than 15 with the country code (ITU-T E.164), as no numbering plan data is
 * shipped. Only the members the program calls are here.
 */
public class CountryCodePicker extends Spinner {

    public enum Language {
        ARABIC("ar"),
        ENGLISH("en");

        private final String code;

        Language(String code) {
            this.code = code;
        }
    }

    /** ISO 3166 region code and dial code of each country; NANP members share the code 1. */
    private static final String DIAL_CODES =
            "AF93 AL355 DZ213 AS1 AD376 AO244 AI1 AQ672 AG1 AR54 AM374 AW297 AU61 AT43 AZ994 BS1 BH973 "
            + "BD880 BB1 BY375 BE32 BZ501 BJ229 BM1 BT975 BO591 BA387 BW267 BR55 IO246 VG1 BN673 BG359 "
            + "BF226 BI257 KH855 CM237 CA1 CV238 KY1 CF236 TD235 CL56 CN86 CX61 CC61 CO57 KM269 CG242 "
            + "CD243 CK682 CR506 CI225 HR385 CU53 CW599 CY357 CZ420 DK45 DJ253 DM1 DO1 EC593 EG20 SV503 "
            + "GQ240 ER291 EE372 SZ268 ET251 FK500 FO298 FJ679 FI358 FR33 GF594 PF689 GA241 GM220 GE995 "
            + "DE49 GH233 GI350 GR30 GL299 GD1 GP590 GU1 GT502 GG44 GN224 GW245 GY592 HT509 HN504 HK852 "
            + "HU36 IS354 IN91 ID62 IR98 IQ964 IE353 IM44 IL972 IT39 JM1 JP81 JE44 JO962 KZ7 KE254 KI686 "
            + "XK383 KW965 KG996 LA856 LV371 LB961 LS266 LR231 LY218 LI423 LT370 LU352 MO853 MG261 MW265 "
            + "MY60 MV960 ML223 MT356 MH692 MQ596 MR222 MU230 YT262 MX52 FM691 MD373 MC377 MN976 ME382 "
            + "MS1 MA212 MZ258 MM95 NA264 NR674 NP977 NL31 NC687 NZ64 NI505 NE227 NG234 NU683 NF672 KP850 "
            + "MK389 MP1 NO47 OM968 PK92 PW680 PS970 PA507 PG675 PY595 PE51 PH63 PN64 PL48 PT351 PR1 QA974 "
            + "RE262 RO40 RU7 RW250 BL590 SH290 KN1 LC1 MF590 PM508 VC1 WS685 SM378 ST239 SA966 SN221 "
            + "RS381 SC248 SL232 SG65 SX1 SK421 SI386 SB677 SO252 ZA27 KR82 SS211 ES34 LK94 SD249 SR597 "
            + "SJ47 SE46 CH41 SY963 TW886 TJ992 TZ255 TH66 TL670 TG228 TK690 TO676 TT1 TN216 TR90 TM993 "
            + "TC1 TV688 UG256 UA380 AE971 GB44 US1 UY598 UZ998 VU678 VA379 VE58 VN84 VI1 WF681 EH212 "
            + "YE967 ZM260 ZW263 BQ599 AX358";

    private static final class Country {
        final String nameCode;
        final String phoneCode;
        String name;

        Country(String nameCode, String phoneCode) {
            this.nameCode = nameCode;
            this.phoneCode = phoneCode;
        }
    }

    private final List<Country> countries = new ArrayList<>();
    private Language language = Language.ENGLISH;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DROPDOWN);
        for (String entry : DIAL_CODES.split(" "))
            countries.add(new Country(entry.substring(0, 2), entry.substring(2)));
        showCountries(Locale.getDefault().getCountry());
    }

    /**
     * Names the countries in the given language; the selected country stays selected.
     */
    public void changeDefaultLanguage(Language language) {
        String selected = getSelectedCountryNameCode();
        this.language = language;
        showCountries(selected);
    }

    public void registerCarrierNumberEditText(EditText editText) {
        this.carrierNumberEditText = editText;
    }

    /**
     * Selects the country of the ISO code (e.g. "SA"); an unknown code leaves the selection.
     */
    public void setCountryForNameCode(String nameCode) {
        if (nameCode == null)
            return;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).nameCode.equalsIgnoreCase(nameCode)) {
                setSelection(i);
                return;
            }
        }
    }

    public boolean isValidFullNumber() {
        if (carrierNumberEditText == null)
            return false;
        String digits = carrierNumberEditText.getText().toString().replaceAll("[\\s\\-().]", "");
        if (!digits.matches("\\d+"))
            return false;
        String national = digits.replaceFirst("^0+", "");
        return national.length() >= 6 && national.length() <= 13
                && selected().phoneCode.length() + national.length() <= 15;
    }

    public String getSelectedCountryName() {
        return selected().name;
    }

    public String getSelectedCountryEnglishName() {
        return new Locale("", selected().nameCode).getDisplayCountry(Locale.ENGLISH);
    }

    public String getSelectedCountryNameCode() {
        return selected().nameCode;
    }

    public String getSelectedCountryCode() {
        return selected().phoneCode;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected().phoneCode;
    }

    private Country selected() {
        int position = getSelectedItemPosition();
        return countries.get(position < 0 ? 0 : position);
    }

    private void showCountries(String selectNameCode) {
        Locale locale = new Locale(language.code);
        for (Country country : countries)
            country.name = new Locale("", country.nameCode).getDisplayCountry(locale);
        Collator collator = Collator.getInstance(locale);
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
        List<String> labels = new ArrayList<>();
        for (Country country : countries)
            labels.add(country.name + " (+" + country.phoneCode + ")");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setCountryForNameCode(selectNameCode);
    }
}
