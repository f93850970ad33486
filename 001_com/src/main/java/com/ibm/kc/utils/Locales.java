package com.ibm.kc.utils;

import com.ibm.common.collect.Collections3;
import com.ibm.common.core.Preconditions;
import com.ibm.common.core.Strings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Helper for locale
 */
public final class Locales {
    public static final String NL_PREFIX = "nl/";
	/**
	 * Equal to the root locale, with empty language, country and variant. Every fallback chain
	 * ends here.
	 */
	public static final Locale NO_LOCALE = new Locale("");
	
	/**
	 * Non-ISO marker for Hebrew. fallback() and prefix() compare it by reference, so only this
	 * instance gets the Hebrew handling there. An equal Locale built elsewhere is handled as a
	 * plain language.
	 */
	public static final Locale LOCALE_HE = new Locale("heiw");
	public static final Locale LOCALE_IW = new Locale("iw");
    public static final String LANG_HEBREW = "he";
    public static final Locale LOCALE_ZH = new Locale("zh");
    public static final Locale LOCALE_ZH_TW = new Locale("zh","TW");
    public static final Locale LOCALE_BS = new Locale("bs");
	public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");
    public static final String KC_LOCALE_HEADER = "KC-Locale";

    private static final Set<String> ISO_LANGUAGES = new HashSet<String>(Arrays.asList(Locale.getISOLanguages()));
    private static final Set<String> ISO_COUNTRIES = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));
	
	private Locales() {
	}

	/**
	 * return the closest fall back of a locale
	 * @param locale
	 * @return
	 */
	public static Locale fallback(Locale locale) {
		// Example chain: fr_CA_X, then fr_CA, then fr, then NO_LOCALE, then null. pt_BR skips "pt"
		// and goes straight to NO_LOCALE. A null input or NO_LOCALE returns null.
		if (locale != null) {
			if (locale == LOCALE_HE) return LOCALE_IW;
	        if (LOCALE_PT_BR.equals(locale)) return NO_LOCALE;
			
			final String language = locale.getLanguage();
			final String country = locale.getCountry();
			final String variant = locale.getVariant();

			if (Strings.length(variant) > 0) {
				return new Locale(language,country);
			} else if (Strings.length(country) > 0) {
				return new Locale(language);
			} else if (Strings.length(language) > 0) {
				return NO_LOCALE;
			}
		}
		return null;
	}

	/**
	 * prefix the path with locale information. If the locale is null, will return the key without prefix.
	 * @param locale
	 * @param key
	 * @return
	 */
	public static String prefix(Locale locale, String key) {
		Preconditions.checkNotNull(key);
		if (locale == null) return key;

		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		// special case
		if (locale == LOCALE_HE) {
			language = LANG_HEBREW;
			country = null;
			variant = null;
		}

		// Example: pt_BR with "index.html" gives "nl/pt/BR/index.html". With "/a" no extra slash
		// is added, giving "nl/pt/BR/a". NO_LOCALE leaves the key unchanged.
		StringBuilder sb = new StringBuilder();
		if (Strings.length(language) > 0) {
			sb.append(NL_PREFIX).append(language);
		}
		if (Strings.length(country) > 0) {
			sb.append('/').append(country);
		}
		if (Strings.length(variant) > 0) {
			sb.append('/').append(variant);
		}
		if (!key.startsWith("/") && sb.length() > 0) {
			sb.append('/');
		}
		sb.append(key);

		return sb.toString();
	}

    /**
     * Try to figure out the locale used in the URL.
     *
     * @param key
     * @return Returns NO_LOCALE if no locale is specified.
     */
    public static Locale guess(String key) {
        if (key != null) {
            // Backslashes are normalised first so Windows-style paths are recognised.
            key = key.replace('\\', '/');
            int pos = key.indexOf(NL_PREFIX);
            if (pos >= 0) {
                // Limit 4 keeps the rest of the path in the last part. "nl/de/x.html" has 3 parts
                // and gives de, and "nl/pt/BR/a/b.html" has 4 and gives pt_BR. "nl/de/dir/x.html"
                // also has 4, so "dir" is tried as a country and valid() falls back toward de.
                // "nl/de" alone has 2 parts and gives NO_LOCALE.
                String[] parts = key.substring(pos).split("/", 4);
                if (parts.length == 3) {
                    return valid(new Locale(parts[1]));
                } else if (parts.length == 4) {
                    return valid(new Locale(parts[1], parts[2]));
                }
            }
        }
        return NO_LOCALE;
    }

    /**
     * Return the string without language tags.
     *
     * @param path
     * @return
     */
    public static String deLocaled(String path) {
        if (path != null) {
            Locale locale = guess(path);
            // prefix(locale, "") is the locale part with a trailing slash, e.g. "nl/de/", and it
            // is removed wherever it occurs.
            path = path.replace(prefix(locale, ""), "");
        }
        return path;
    }
	
	/**
	 * A shared, mutable set. LOCALE_HE is added so that Hebrew requests pass valid().
	 */
	private static Set<Locale> validLocales = new HashSet<Locale>(Arrays.asList(Locale.getAvailableLocales()));
	static {
		validLocales.add(LOCALE_HE);
	}
	static Locale valid(Locale locale) {
		// The recursion ends because fallback() reaches NO_LOCALE and then null, which returns
		// NO_LOCALE. The result is the nearest supported ancestor, or NO_LOCALE.
		if (locale == null) return NO_LOCALE;
		else {
			return validLocales.contains(locale)? locale : valid(fallback(locale));
		}
	}

    /**
     * Set the supported locales.
     *
     * @param supportedLocales
     */
    public static void setSupportedLocales(Set<Locale> supportedLocales) {
        // retainAll followed by addAll leaves exactly the given locales, so LOCALE_HE survives
        // only if it is supplied. A null argument throws NullPointerException.
        validLocales.retainAll(supportedLocales);
        validLocales.addAll(supportedLocales);
    }

	public static void resetSupportedLocalesToDefault(){
		// Rebuilds the set from the JDK list alone. LOCALE_HE, which the static block added once,
		// is not added back.
		Locales.setSupportedLocales(new HashSet<Locale>(Arrays.asList(Locale.getAvailableLocales())));
	}
	
	/**
	 * Two letters, an optional "-" or "_" with two more letters, then anything. "eng" matches as
	 * "en", with the "g" swallowed.
	 */
	private static final Pattern LOCALE_PATTERN = Pattern.compile("([a-zA-Z]{2})([-_]([a-zA-Z]{2}))?.*");

	public static Locale of(String value) {
		if (Strings.length(value) > 0) {
			// Checked before lower-casing, so only the exact strings "he" or "heiw" take this
			// path.
			if (LANG_HEBREW.equals(value) || LOCALE_HE.getLanguage().equals(value)) {
				return LOCALE_HE;
			}
			value = toUIStyleLocale(value);
			// handle those new languages
			if(value.startsWith("zh-hant")){
			    return LOCALE_ZH_TW;
			}else if(value.startsWith("zh-hans")){
			    return LOCALE_ZH;
			}
			// Bosnian
			if(value.equals("bs")){
                return LOCALE_BS;
            }
			
			Matcher match = LOCALE_PATTERN.matcher(value);
			if (match.matches()) {
				String language = match.group(1);
				String country = match.group(3);
				Locale ans;
				if (country != null) {
					// Example: "pt_BR" is turned into "pt-br" above and yields pt_BR here. The
					// language is already lower-case; only the country needs upper-casing.
					ans = new Locale(language.toLowerCase(), country.toUpperCase());
				} else {
					ans = new Locale(language);
				}
				return valid(ans);
			}
		}
		return NO_LOCALE;
	}

    public static String toUILocale(String l){
        return toUIStyleLocale(l);
    }

    /**
     * convert java locale style to CCPortalUI
     * @param locale
     * @return
     */
    public static String toUIStyleLocale(String locale){
        if(locale != null){
            // CC Portal UI
            locale =  locale.toLowerCase();
            locale = locale.replaceAll("_", "-");
        }
        return locale;
    }


    private static final Set<String> SUPPORTED_UI_LANGUAGE = Collections3.set(
        "ar", "bg", "bs", "ca", "cs", "da", "de", "el", "en", "es", "fi", "fr", "he",
        "hr", "hu", "it", "ja", "kk", "ko", "mk", "nl", "no", "pl", "pt", "pt-br",
        "ro", "ru", "sk", "sl", "sr", "sv", "th", "tr", "vi", "zh", "zh-tw"
    );

    /**
     * the default language of all content is 'en'
     */
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * converts the locale from ICU style to UI style and
     * returns it only if it exists in the UI (it is a supported locale)
     * otherwise returns the language fallback
     * (e.g. if locale= 'en-US', and it is not a supported locale,
     * return 'en')
     * @param l
     */
    public static String getUISupportedLanguage(String l){
        // Examples: "en_US" becomes "en-us", which is not listed, so "en" is returned. "pt_BR"
        // becomes "pt-br" and is returned as is. Null or blank gives "en".
        l = toUIStyleLocale(l);
        if(StringUtils.isBlank(l)){
            return DEFAULT_LANGUAGE;
        }else if(SUPPORTED_UI_LANGUAGE.contains(l)){
            return l;
        }else if( l.indexOf("-") >= 0 ){
            l = StringUtils.substringBefore(l, "-");
            if(SUPPORTED_UI_LANGUAGE.contains(l)){
                return l;
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * see {@link ResourceBundle.Control}, here override it to make some customize on locale
     */
    public static final ResourceBundle.Control KCLocaleControl = new _KCLocaleControl();

    private static class _KCLocaleControl extends ResourceBundle.Control {
        /**
         * ResourceBundle consults this when no bundle matched the requested locale, so Hebrew is
         * retried with the "iw" bundles.
         */
        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {

            // Hebrew falls back to the legacy "iw" language code
            if(Locales.LOCALE_HE.equals(locale)){
                return Locales.LOCALE_IW;
            }
            return super.getFallbackLocale(baseName, locale);
        }

        @Override
        public String toBundleName(String baseName, Locale locale) {
            // heiw is not a legal language code
            if(Locales.LOCALE_HE.equals(locale)){
                return baseName + "_he";
            }
            return super.toBundleName(baseName, locale);
        }
    }

    /**
     * Name	Description/Comment
     * aa	Afar
     * ab	Abkhazian
     * ae	Avestan
     * af	Afrikaans
     * ak	Akan
     * am	Amharic
     * an	Aragonese
     * ar	Arabic
     * as	Assamese
     * av	Avaric
     * ay	Aymara
     * az	Azerbaijani
     * ba	Bashkir
     * be	Belarusian
     * bg	Bulgarian
     * bh	Bihari languages
     * bi	Bislama
     * bm	Bambara
     * bn	Bengali
     * bo	Tibetan
     * br	Breton
     * bs	Bosnian
     * ca	Catalan; Valencian
     * ce	Chechen
     * ch	Chamorro
     * co	Corsican
     * cr	Cree
     * cs	Czech
     * cu	Church Slavic; Old Slavonic; Church Slavonic; Old Bulgarian; Old Church Slavonic
     * cv	Chuvash
     * cy	Welsh
     * da	Danish
     * de	German
     * dv	Divehi; Dhivehi; Maldivian
     * dz	Dzongkha
     * ee	Ewe
     * el	Greek, Modern (1453-)
     * en	English
     * eo	Esperanto
     * es	Spanish; Castilian
     * et	Estonian
     * eu	Basque
     * fa	Persian
     * ff	Fulah
     * fi	Finnish
     * fj	Fijian
     * fo	Faroese
     * fr	French
     * fy	Western Frisian
     * ga	Irish
     * gd	Gaelic; Scottish Gaelic
     * gl	Galician
     * gn	Guarani
     * gu	Gujarati
     * gv	Manx
     * ha	Hausa
     * he	Hebrew
     * hi	Hindi
     * ho	Hiri Motu
     * hr	Croatian
     * ht	Haitian; Haitian Creole
     * hu	Hungarian
     * hy	Armenian
     * hz	Herero
     * ia	Interlingua (International Auxiliary Language Association)
     * id	Indonesian
     * ie	Interlingue; Occidental
     * ig	Igbo
     * ii	Sichuan Yi; Nuosu
     * ik	Inupiaq
     * io	Ido
     * is	Icelandic
     * it	Italian
     * iu	Inuktitut
     * ja	Japanese
     * jv	Javanese
     * ka	Georgian
     * kg	Kongo
     * ki	Kikuyu; Gikuyu
     * kj	Kuanyama; Kwanyama
     * kk	Kazakh
     * kl	Kalaallisut; Greenlandic
     * km	Central Khmer
     * kn	Kannada
     * ko	Korean
     * kr	Kanuri
     * ks	Kashmiri
     * ku	Kurdish
     * kv	Komi
     * kw	Cornish
     * ky	Kirghiz; Kyrgyz
     * la	Latin
     * lb	Luxembourgish; Letzeburgesch
     * lg	Ganda
     * li	Limburgan; Limburger; Limburgish
     * ln	Lingala
     * lo	Lao
     * lt	Lithuanian
     * lu	Luba-Katanga
     * lv	Latvian
     * mg	Malagasy
     * mh	Marshallese
     * mi	Maori
     * mk	Macedonian
     * ml	Malayalam
     * mn	Mongolian
     * mr	Marathi
     * ms	Malay
     * mt	Maltese
     * my	Burmese
     * na	Nauru
     * nb	Bokmål, Norwegian; Norwegian Bokmål
     * nd	Ndebele, North; North Ndebele
     * ne	Nepali
     * ng	Ndonga
     * nl	Dutch; Flemish
     * nn	Norwegian Nynorsk; Nynorsk, Norwegian
     * no	Norwegian
     * nr	Ndebele, South; South Ndebele
     * nv	Navajo; Navaho
     * ny	Chichewa; Chewa; Nyanja
     * oc	Occitan (post 1500); Provençal
     * oj	Ojibwa
     * om	Oromo
     * or	Oriya
     * os	Ossetian; Ossetic
     * pa	Panjabi; Punjabi
     * pi	Pali
     * pl	Polish
     * ps	Pushto; Pashto
     * pt	Portuguese
     * qu	Quechua
     * rm	Romansh
     * rn	Rundi
     * ro	Romanian; Moldavian; Moldovan
     * ru	Russian
     * rw	Kinyarwanda
     * sa	Sanskrit
     * sc	Sardinian
     * sd	Sindhi
     * se	Northern Sami
     * sg	Sango
     * si	Sinhala; Sinhalese
     * sk	Slovak
     * sl	Slovenian
     * sm	Samoan
     * sn	Shona
     * so	Somali
     * sq	Albanian
     * sr	Serbian
     * ss	Swati
     * st	Sotho, Southern
     * su	Sundanese
     * sv	Swedish
     * sw	Swahili
     * ta	Tamil
     * te	Telugu
     * tg	Tajik
     * th	Thai
     * ti	Tigrinya
     * tk	Turkmen
     * tl	Tagalog
     * tn	Tswana
     * to	Tonga (Tonga Islands)
     * tr	Turkish
     * ts	Tsonga
     * tt	Tatar
     * tw	Twi
     * ty	Tahitian
     * ug	Uighur; Uyghur
     * uk	Ukrainian
     * ur	Urdu
     * uz	Uzbek
     * ve	Venda
     * vi	Vietnamese
     * vo	Volapük
     * wa	Walloon
     * wo	Wolof
     * xh	Xhosa
     * yi	Yiddish
     * yo	Yoruba
     * za	Zhuang; Chuang
     * zh	Chinese
     * zu	Zulu
     * @return
     */

    public static boolean isValidISOLanguage(String input) {
        // Case-sensitive: getISOLanguages lists lower-case two-letter codes, so "EN" gives false.
        // Null gives false.
        return ISO_LANGUAGES.contains(input);
    }

    /**
     * country
     * @param input
     * @return
     */
    public static boolean isValidISOCountry(String input) {
        // Case-sensitive against upper-case two-letter codes, so "us" gives false. Null gives
        // false.
        return ISO_COUNTRIES.contains(input);
    }

}
