/*
 * Converts personal phone data between Android content providers and JSON. It reads contacts, call
 * history and calendar events into JSON arrays, and writes contacts, calls, SMS and MMS from JSON
 * back into the providers. Each import first loads a set of keys for what the device already
 * holds. It then skips incoming items whose key is already present and records the key of every
 * item it writes, so repeats inside one batch are skipped as well. Imports return an object with
 * added, skipped and failed counts plus an errors array. The contact, call and calendar methods
 * check the matching runtime permission first and throw SecurityException when it is not granted.
 */
package app.cleanup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PhoneDataStore {
  private final Context context;
  /**
   * Taken once from the context and used for every query, insert, delete and batch in this class.
   */
  private final ContentResolver resolver;
  /**
   * One shared instance with no state, used to build the phone and name keys and to read
   * attachment bytes.
   */
  public static final Normalizer NORMALIZER = new Normalizer(null);

  public PhoneDataStore(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    this.resolver = context.getContentResolver();
  }

  /**
   * Any result of checkSelfPermission other than granted counts as denied.
   */
  private final boolean hasPermission(String permission) {
    return this.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public final boolean hasWriteContactsPermission() {
    return hasPermission("android.permission.WRITE_CONTACTS");
  }

  public final boolean hasReadCalendarPermission() {
    return hasPermission("android.permission.READ_CALENDAR");
  }

  public final boolean hasReadCallLogPermission() {
    return hasPermission("android.permission.READ_CALL_LOG");
  }

  /**
   * Reads the contacts data table in one pass, merging every data row of a contact into one
   * ContactRecord keyed by contact_id. Phone, e-mail, address, name, organization, note and
   * birthday rows fill that record. Each record is then written out as one JSON object. Rows with
   * other MIME types only add their raw contact id and possibly the display name.
   */
  public final JSONArray readContacts() throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    if (!hasPermission("android.permission.READ_CONTACTS")) {
      throw new SecurityException("Reading contacts is not allowed yet");
    }
    // A LinkedHashMap keeps the order in which contacts first appear; the query sorts by
    // contact_id, so the array comes out in ascending contact id.
    Map<Long, ContactRecord> records = new LinkedHashMap<>();
    // Indices 0 to 3 are read directly. The data columns start at index 4, which is why getInt(5)
    // reads data2 and getStringOrEmpty(cursor, n) reads dataN.
    String[] projection = {"contact_id", "raw_contact_id", "mimetype", "display_name", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"};
    Cursor cursor = this.resolver.query(ContactsContract.Data.CONTENT_URI, projection, null, null, "contact_id");
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          long contactId = cursor.getLong(0);
          ContactRecord obj = records.get(Long.valueOf(contactId));
          if (obj == null) {
            obj = new ContactRecord();
            records.put(Long.valueOf(contactId), obj);
          }
          ContactRecord record = obj;
          // Every data row adds its raw contact id, and the set drops repeats, so a contact merged
          // from three raw contacts ends with three ids.
          record.getRawIds().add(Long.valueOf(cursor.getLong(1)));
          // The first non-empty display name wins; later rows never overwrite it.
          if (record.getName().length() == 0) {
            String string = cursor.getString(3);
            if (string == null) {
              string = "";
            }
            record.setName(string);
          }
          String mime = cursor.getString(2);
          if (mime != null) {
            // The switch picks a branch by the string's hash and then confirms it with equals, so
            // a hash match alone never selects a branch. Null or unknown MIME types fall through
            // without adding data.
            switch (mime.hashCode()) {
              case -1569536764:
                if (mime.equals("vnd.android.cursor.item/email_v2")) {
                  // data1 holds the address. The e-mail type is read from data2 (cursor index 5),
                  // and a custom label from data3.
                  String address = getStringOrEmpty(cursor, 1);
                  if (!StringsKt.isBlank(address)) {
                    LinkedHashMap<String, JSONObject> emails = record.getEmails();
                    String lowerCase = address.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    emails.putIfAbsent(lowerCase, new JSONObject().put("address", address).put("type", emailTypeLabel(cursor.getInt(5), getStringOrEmpty(cursor, 3))));
                    break;
                  } else {
                    break;
                  }
                }
                break;
              case -1328682538:
                if (mime.equals("vnd.android.cursor.item/contact_event") && cursor.getInt(5) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY && record.getBirthday().length() == 0) {
                  record.setBirthday(getStringOrEmpty(cursor, 1));
                  break;
                }
                break;
              case -1079224304:
                // Reads data2 to data6 as given, family, prefix, middle and suffix. Each is filled
                // only while still empty, so the first structured-name row that has a value wins
                // field by field.
                if (mime.equals("vnd.android.cursor.item/name")) {
                  if (record.getGiven().length() == 0) {
                    record.setGiven(getStringOrEmpty(cursor, 2));
                  }
                  if (record.getFamily().length() == 0) {
                    record.setFamily(getStringOrEmpty(cursor, 3));
                  }
                  if (record.getPrefix().length() == 0) {
                    record.setPrefix(getStringOrEmpty(cursor, 4));
                  }
                  if (record.getMiddle().length() == 0) {
                    record.setMiddle(getStringOrEmpty(cursor, 5));
                  }
                  if (record.getSuffix().length() == 0) {
                    record.setSuffix(getStringOrEmpty(cursor, 6));
                    break;
                  } else {
                    break;
                  }
                } else {
                  break;
                }
              case -1079210633:
                if (mime.equals("vnd.android.cursor.item/note") && record.getNote().length() == 0) {
                  record.setNote(getStringOrEmpty(cursor, 1));
                  break;
                }
                break;
              case -601229436:
                if (mime.equals("vnd.android.cursor.item/postal-address_v2")) {
                  // Street comes from data4, city from data7, region from data8, postcode from
                  // data9 and country from data10.
                  JSONObject address = new JSONObject().put("street", getStringOrEmpty(cursor, 4)).put("city", getStringOrEmpty(cursor, 7)).put("region", getStringOrEmpty(cursor, 8)).put("postcode", getStringOrEmpty(cursor, 9)).put("country", getStringOrEmpty(cursor, 10));
                  int type = cursor.getInt(5);
                  // Type 1 becomes "home", type 2 "work", and anything else "other".
                  JSONObject typed = address.put("type", type != 1 ? type != 2 ? "other" : "work" : "home");
                  // A row whose five fields are all blank is dropped. Addresses are not
                  // deduplicated, so two identical address rows both appear.
                  if (!StringsKt.isBlank(getStringOrEmpty(cursor, 4) + getStringOrEmpty(cursor, 7) + getStringOrEmpty(cursor, 8) + getStringOrEmpty(cursor, 9) + getStringOrEmpty(cursor, 10))) {
                    record.getAddresses().add(typed);
                    break;
                  } else {
                    break;
                  }
                }
                break;
              case 684173810:
                if (mime.equals("vnd.android.cursor.item/phone_v2")) {
                  String number = getStringOrEmpty(cursor, 1);
                  // The key is the digits of the number, so "+1 (555) 123-4567" and "555.123.4567"
                  // both become "5551234567" and only the first is kept. A number with no digits
                  // at all is keyed by its raw text instead.
                  String key = NORMALIZER.phoneDigits(number);
                  if (key.length() == 0) {
                    key = number;
                  }
                  // Blank numbers are skipped. A number already present under the same key keeps
                  // its first type label.
                  if (!StringsKt.isBlank(number) && !record.getPhones().containsKey(key)) {
                    record.getPhones().put(key, new JSONObject().put("number", number).put("type", phoneTypeLabel(cursor.getInt(5), getStringOrEmpty(cursor, 3))));
                    break;
                  } else {
                    break;
                  }
                }
                break;
              case 689862072:
                if (mime.equals("vnd.android.cursor.item/organization")) {
                  // Company comes from data1 and job title from data4. Each is filled only from
                  // the first organization row that has a value.
                  if (record.getOrg().length() == 0) {
                    record.setOrg(getStringOrEmpty(cursor, 1));
                  }
                  if (record.getTitle().length() == 0) {
                    record.setTitle(getStringOrEmpty(cursor, 4));
                    break;
                  } else {
                    break;
                  }
                } else {
                  break;
                }
            }
          }
        }
      } catch (Throwable th) {
        // Rethrowing inside try/finally closes the cursor with closeFinally while the original
        // exception still propagates. On normal exit the cursor is closed with a null cause just
        // after the block.
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
    }
    // Each object carries the scalar fields as strings, empty when absent. phones and emails hold
    // the deduplicated JSON objects in first-seen order; addresses holds every non-blank address;
    // rawIds holds the raw contact ids as numbers.
    JSONArray contacts = new JSONArray();
    for (Map.Entry<Long, ContactRecord> entry : records.entrySet()) {
      long id = entry.getKey().longValue();
      ContactRecord record = entry.getValue();
      contacts.put(new JSONObject().put("id", id).put("name", record.getName()).put("given", record.getGiven()).put("family", record.getFamily()).put("middle", record.getMiddle()).put("prefix", record.getPrefix()).put("suffix", record.getSuffix()).put("org", record.getOrg()).put("title", record.getTitle()).put("note", record.getNote()).put("birthday", record.getBirthday()).put("phones", new JSONArray(record.getPhones().values())).put("emails", new JSONArray(record.getEmails().values())).put("addresses", new JSONArray(record.getAddresses())).put("rawIds", new JSONArray(CollectionsKt.toList(record.getRawIds()))));
    }
    return contacts;
  }

  // The data columns start at projection index 4, so dataN sits at N + 3.
  private static final String getStringOrEmpty(Cursor cursor, int index) {
    String string = cursor.getString(index + 3);
    return string == null ? "" : string;
  }

  /**
   * Maps the provider's phone type code to a label. For code 0 it returns the custom label, or
   * "other" if that label is blank; unlisted codes such as 7 also become "other".
   */
  private final String phoneTypeLabel(int type, String label) {
    if (type != 0) {
      if (type == 1) {
        return "home";
      }
      if (type == 2) {
        return "mobile";
      }
      if (type == 3) {
        return "work";
      }
      if (type == 4) {
        return "fax_work";
      }
      if (type == 5) {
        return "fax_home";
      }
      if (type == 6) {
        return "pager";
      }
      if (type == 12) {
        return "main";
      }
      return "other";
    } else if (StringsKt.isBlank(label)) {
      return "other";
    } else {
      return label;
    }
  }

  /**
   * Maps a label back to a provider phone type code, ignoring case, with "cell" accepted as a
   * synonym of "mobile" and "fax" of "fax_work". Any other label, including "other" and custom
   * labels from phoneTypeLabel, gives 7 and the label text is not kept.
   */
  private final int phoneTypeCode(String label) {
    String lowerCase = label.toLowerCase(Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
    switch (lowerCase) {
      case "cell":
      case "mobile":
        return 2;
      case "fax":
      case "fax_work":
        return 4;
      case "fax_home":
        return 5;
      case "home":
        return 1;
      case "main":
        return 12;
      case "pager":
        return 6;
      case "work":
        return 3;
      default:
        return 7;
    }
  }

  /**
   * Code 0 returns the custom label, or "other" when that label is blank. Codes 1, 2 and 4 become
   * home, work and mobile, and anything else becomes "other".
   */
  private final String emailTypeLabel(int type, String label) {
    if (type == 0) {
      return StringsKt.isBlank(label) ? "other" : label;
    }
    if (type == 1) {
      return "home";
    }
    if (type == 2) {
      return "work";
    }
    if (type == 4) {
      return "mobile";
    }
    return "other";
  }

  /**
   * Ignores case and selects by the lower-cased string's hash, confirmed with equals. "home" gives
   * 1, "work" 2 and "mobile" 4; every other label, including "other" and custom labels, gives 3.
   */
  private final int emailTypeCode(String label) {
    String lowerCase = label.toLowerCase(Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
    int hashCode = lowerCase.hashCode();
    if (hashCode != -1068855134) {
      if (hashCode != 3208415) {
        if (hashCode == 3655441 && lowerCase.equals("work")) {
          return 2;
        }
      } else if (lowerCase.equals("home")) {
        return 1;
      }
    } else if (lowerCase.equals("mobile")) {
      return 4;
    }
    return 3;
  }

  /**
   * Adds each JSON contact as a new device-local raw contact unless it looks like a duplicate. The
   * seen map starts with every stored display name and its phone and e-mail keys. Each contact is
   * written in its own batch, so one failure does not stop the rest. The result counts added,
   * skipped and failed contacts and keeps at most twenty error texts.
   */
  public final JSONObject importContacts(JSONArray items) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    Intrinsics.checkNotNullParameter(items, "items");
    if (!hasWriteContactsPermission()) {
      throw new SecurityException("Adding contacts is not allowed yet");
    }
    // Normalized display name -> phone digits and lower-cased e-mails already stored
    Map seen = new HashMap();
    // Only phone and e-mail rows are read here. Each display name is normalized, so names that
    // differ only in case or spacing share one key set.
    Cursor existing = this.resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"display_name", "mimetype", "data1"}, "mimetype IN (?, ?)", new String[]{"vnd.android.cursor.item/phone_v2", "vnd.android.cursor.item/email_v2"}, null);
    if (existing != null) {
      try {
        while (existing.moveToNext()) {
          String string = existing.getString(0);
          if (string == null) {
            string = "";
          }
          String normalizeName = NORMALIZER.normalizeName(string);
          Object obj = seen.get(normalizeName);
          if (obj == null) {
            obj = new HashSet();
            seen.put(normalizeName, obj);
          }
          Set keys = (Set) obj;
          String value = existing.getString(2);
          if (value != null) {
            String key;
            // Phones are keyed by their last ten digits and e-mails by their lower-cased address,
            // which matches how incoming keys are built below.
            if (Intrinsics.areEqual(existing.getString(1), "vnd.android.cursor.item/phone_v2")) {
              key = NORMALIZER.phoneDigits(value);
            } else {
              key = value.toLowerCase(Locale.ROOT);
              Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
            }
            keys.add(key);
          }
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(existing, th);
        }
      }
      CloseableKt.closeFinally(existing, null);
    }
    // Adds names of stored contacts that have no phone or e-mail rows with an empty key set. That
    // lets a name-only incoming contact with the same name be skipped as well.
    Cursor names = this.resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"display_name"}, null, null, null);
    if (names != null) {
      try {
        while (names.moveToNext()) {
          String string2 = names.getString(0);
          if (string2 == null) {
            string2 = "";
          }
          String normalizeName2 = NORMALIZER.normalizeName(string2);
          if (seen.get(normalizeName2) == null) {
            seen.put(normalizeName2, new HashSet());
          }
        }
      } catch (Throwable th2) {
        try {
          throw th2;
        } finally {
          CloseableKt.closeFinally(names, th2);
        }
      }
      CloseableKt.closeFinally(names, null);
    }
    JSONArray errors = new JSONArray();
    int added = 0;
    int skipped = 0;
    int failed = 0;
    int count = items.length();
    for (int i = 0; i < count; i++) {
      // optString returns "" for a missing field rather than null, so name and the other fields
      // are never null here.
      JSONObject contact = items.getJSONObject(i);
      String name = contact.optString("name");
      Set keys = new HashSet();
      JSONArray phones = contact.optJSONArray("phones");
      if (phones != null) {
        int count2 = phones.length();
        for (int j = 0; j < count2; j++) {
          JSONObject phone = phones.getJSONObject(j);
          String number = phone.optString("number");
          Intrinsics.checkNotNullExpressionValue(number, "optString(...)");
          keys.add(NORMALIZER.phoneDigits(number));
        }
      }
      JSONArray emails = contact.optJSONArray("emails");
      if (emails != null) {
        int count3 = emails.length();
        for (int j2 = 0; j2 < count3; j2++) {
          JSONObject email = emails.getJSONObject(j2);
          String address = email.optString("address");
          Intrinsics.checkNotNullExpressionValue(address, "optString(...)");
          String lowerCase = address.toLowerCase(Locale.ROOT);
          Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
          keys.add(lowerCase);
        }
      }
      // Removes the empty key that a phone with no digits or a blank address produces, so it never
      // matches an empty stored key.
      keys.remove("");
      Intrinsics.checkNotNull(name);
      // existingKeys is null when no stored or already imported contact has this normalized name,
      // so the contact is always added. For example, "ann lee" with phone 5551234567 is skipped
      // when a stored "Ann  Lee" has that number, but added when the stored contact only has other
      // numbers.
      Set existingKeys = (Set) seen.get(NORMALIZER.normalizeName(name));
      // A contact with a known name is skipped when it has no keys or shares one with the stored contact
      if (existingKeys != null) {
        if (keys.isEmpty()) {
          skipped++;
          continue;
        }
        boolean shared = false;
        for (Object key : keys) {
          if (existingKeys.contains((String) key)) {
            shared = true;
            break;
          }
        }
        if (shared) {
          skipped++;
          continue;
        }
      }
      // The raw contact insert must stay at index 0 because every data row refers back to that
      // position for its raw_contact_id.
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();
      // Null account type and name create a raw contact that belongs to no sync account.
      operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
      String given = contact.optString("given");
      // Empty name parts become null so the insert leaves those columns unset instead of storing
      // empty strings.
      if (given.length() == 0) {
        given = null;
      }
      String family = contact.optString("family");
      if (family.length() == 0) {
        family = null;
      }
      String middle = contact.optString("middle");
      if (middle.length() == 0) {
        middle = null;
      }
      String prefix = contact.optString("prefix");
      if (prefix.length() == 0) {
        prefix = null;
      }
      String suffix = contact.optString("suffix");
      if (suffix.length() == 0) {
        suffix = null;
      }
      // The display name goes into data1; middle goes to data5 and prefix to data4, matching the
      // columns readContacts reads them from.
      addContactRow(operations, "vnd.android.cursor.item/name", TuplesKt.to("data1", name), TuplesKt.to("data2", given), TuplesKt.to("data3", family), TuplesKt.to("data5", middle), TuplesKt.to("data4", prefix), TuplesKt.to("data6", suffix));
      JSONArray phones2 = contact.optJSONArray("phones");
      if (phones2 != null) {
        int count4 = phones2.length();
        for (int j3 = 0; j3 < count4; j3++) {
          JSONObject phone2 = phones2.getJSONObject(j3);
          String number = phone2.optString("number");
          String type = phone2.optString("type");
          Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
          // The type label is turned back into a code with phoneTypeCode, so a custom label
          // arrives as code 7.
          addContactRow(operations, "vnd.android.cursor.item/phone_v2", TuplesKt.to("data1", number), TuplesKt.to("data2", Integer.valueOf(phoneTypeCode(type))));
        }
      }
      JSONArray emails2 = contact.optJSONArray("emails");
      if (emails2 != null) {
        int count5 = emails2.length();
        for (int j4 = 0; j4 < count5; j4++) {
          JSONObject email2 = emails2.getJSONObject(j4);
          String address = email2.optString("address");
          String type = email2.optString("type");
          Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
          // emailTypeCode turns the label into a code, and any unrecognized label is stored as 3.
          addContactRow(operations, "vnd.android.cursor.item/email_v2", TuplesKt.to("data1", address), TuplesKt.to("data2", Integer.valueOf(emailTypeCode(type))));
        }
      }
      JSONArray addresses = contact.optJSONArray("addresses");
      if (addresses != null) {
        int count6 = addresses.length();
        for (int j5 = 0; j5 < count6; j5++) {
          JSONObject address = addresses.getJSONObject(j5);
          // "work" is stored as type 2 and "other" as 3; a missing type and everything else are
          // stored as 1, the type readContacts reads back as "home".
          addContactRow(operations, "vnd.android.cursor.item/postal-address_v2", TuplesKt.to("data4", address.optString("street")), TuplesKt.to("data7", address.optString("city")), TuplesKt.to("data8", address.optString("region")), TuplesKt.to("data9", address.optString("postcode")), TuplesKt.to("data10", address.optString("country")), TuplesKt.to("data2", Integer.valueOf(Intrinsics.areEqual(address.optString("type"), "work") ? 2 : Intrinsics.areEqual(address.optString("type"), "other") ? 3 : 1)));
        }
      }
      String org = contact.optString("org");
      Intrinsics.checkNotNullExpressionValue(org, "optString(...)");
      // An organization row is written when either company or title is present; the other column
      // then gets an empty string.
      if (org.length() > 0 || contact.optString("title").length() > 0) {
        addContactRow(operations, "vnd.android.cursor.item/organization", TuplesKt.to("data1", contact.optString("org")), TuplesKt.to("data4", contact.optString("title")));
      }
      String note = contact.optString("note");
      Intrinsics.checkNotNullExpressionValue(note, "optString(...)");
      if (note.length() > 0) {
        addContactRow(operations, "vnd.android.cursor.item/note", TuplesKt.to("data1", contact.optString("note")));
      }
      String birthday = contact.optString("birthday");
      Intrinsics.checkNotNullExpressionValue(birthday, "optString(...)");
      if (birthday.length() > 0) {
        // The event row is marked as a birthday, the same type readContacts filters on.
        addContactRow(operations, "vnd.android.cursor.item/contact_event", TuplesKt.to("data1", contact.optString("birthday")), TuplesKt.to("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
      }
      try {
        // The keys are added to seen only after the batch succeeds, so a later item with the same
        // name and a shared key in this same import is skipped, while items after a failed insert
        // can still be tried.
        this.resolver.applyBatch("com.android.contacts", operations);
        added++;
        String normalizeName3 = NORMALIZER.normalizeName(name);
        Object obj2 = seen.get(normalizeName3);
        if (obj2 == null) {
          obj2 = new HashSet();
          seen.put(normalizeName3, obj2);
        }
        ((Set) obj2).addAll(keys);
      } catch (Exception error) {
        failed++;
        // Only the first twenty failures are described, but failed counts all of them.
        if (errors.length() < 20) {
          errors.put(name + ": " + error.getMessage());
        }
      }
    }
    JSONObject put = new JSONObject().put("added", added).put("skipped", skipped).put("failed", failed).put("errors", errors);
    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
    return put;
  }

  // Appends a data row that refers back to the raw contact inserted first in the batch.
  private static final void addContactRow(ArrayList<ContentProviderOperation> operations, String mime, Pair<String, ? extends Object>... pairs) {
    // Back reference 0 fills raw_contact_id with the id returned by the first operation in the
    // same batch.
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", mime);
    Intrinsics.checkNotNullExpressionValue(builder, "withValue(...)");
    for (Pair<String, ? extends Object> pair : pairs) {
      builder.withValue(pair.getFirst(), pair.getSecond());
    }
    operations.add(builder.build());
  }

  /**
   * Returns every call-log entry, newest first. Null number and name become empty strings, date
   * and duration are copied as stored, and the type code is turned into a word with callTypeName.
   */
  public final JSONArray readCallLog() throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    if (!hasReadCallLogPermission()) {
      throw new SecurityException("Reading call history is not allowed yet");
    }
    JSONArray result = new JSONArray();
    Cursor cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "number", "name", "date", "duration", "type"}, null, null, "date DESC");
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          JSONObject call = new JSONObject().put("id", cursor.getLong(0));
          String number = cursor.getString(1);
          if (number == null) {
            number = "";
          }
          call.put("number", number);
          String name = cursor.getString(2);
          if (name == null) {
            name = "";
          }
          result.put(call.put("name", name).put("date", cursor.getLong(3)).put("duration", cursor.getLong(4)).put("type", callTypeName(cursor.getInt(5))));
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
    }
    return result;
  }

  /**
   * Codes 1 and 7 both map to "incoming". Codes 2 to 6 get their own words, and any other code
   * becomes "other".
   */
  private final String callTypeName(int type) {
    if (type == 1 || type == 7) {
      return "incoming";
    }
    if (type == 2) {
      return "outgoing";
    }
    if (type == 3) {
      return "missed";
    }
    if (type == 4) {
      return "voicemail";
    }
    if (type == 5) {
      return "rejected";
    }
    if (type != 6) {
      return "other";
    }
    return "blocked";
  }

  /**
   * Returns all events not marked deleted, ordered by start time. Null text columns become empty
   * strings, and allDay is true only when the column equals 1.
   */
  public final JSONArray readCalendarEvents() throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    if (!hasReadCalendarPermission()) {
      throw new SecurityException("Reading the calendar is not allowed yet");
    }
    JSONArray result = new JSONArray();
    String[] projection = {"_id", "calendar_displayName", "title", "description", "eventLocation", "dtstart", "dtend", "allDay", "eventTimezone", "rrule", "duration"};
    Cursor cursor = this.resolver.query(CalendarContract.Events.CONTENT_URI, projection, "deleted = 0", null, "dtstart ASC");
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          JSONObject event = new JSONObject().put("id", cursor.getLong(0));
          String calendar = cursor.getString(1);
          if (calendar == null) {
            calendar = "";
          }
          event.put("calendar", calendar);
          String title = cursor.getString(2);
          if (title == null) {
            title = "";
          }
          event.put("title", title);
          String description = cursor.getString(3);
          if (description == null) {
            description = "";
          }
          event.put("description", description);
          String location = cursor.getString(4);
          if (location == null) {
            location = "";
          }
          // A null end time is reported as 0. The rrule and duration strings are passed through,
          // so the caller gets the repeat rule alongside start and end.
          result.put(event.put("location", location).put("start", cursor.getLong(5)).put("end", cursor.isNull(6) ? 0L : cursor.getLong(6)).put("allDay", cursor.getInt(7) == 1).put("timezone", cursor.getString(8) != null ? cursor.getString(8) : "").put("rrule", cursor.getString(9) != null ? cursor.getString(9) : "").put("duration", cursor.getString(10) != null ? cursor.getString(10) : ""));
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
    }
    return result;
  }

  /**
   * Inserts calls that are not already in the log, with all accepted rows sent in one bulkInsert.
   * There is no per-row error reporting: errors is always empty and failed is just the shortfall
   * of the insert count.
   */
  public final JSONObject importCallLog(JSONArray items) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    Intrinsics.checkNotNullParameter(items, "items");
    if (!hasPermission("android.permission.WRITE_CALL_LOG")) {
      throw new SecurityException("Adding call history is not allowed yet");
    }
    // Calls are matched by phone digits and the date in seconds
    HashSet existing = new HashSet();
    Cursor cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, new String[]{"number", "date"}, null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          String string = cursor.getString(0);
          if (string == null) {
            string = "";
          }
          // The key joins the last ten digits with the date cut to whole seconds, so a stored call
          // to "+1 555-123-4567" at 90061999 ms gives "5551234567|90061".
          existing.add(NORMALIZER.phoneDigits(string) + "|" + (cursor.getLong(1) / 1000));
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
    }
    ArrayList<ContentValues> rows = new ArrayList<>();
    int skipped = 0;
    int count = items.length();
    for (int i = 0; i < count; i++) {
      JSONObject call = items.getJSONObject(i);
      String number = call.optString("number");
      long date = call.optLong("date");
      Intrinsics.checkNotNull(number);
      // add returns false when the key is already known, whether from the log or from an earlier
      // item in this request. Such a call is counted as skipped and not inserted.
      if (!existing.add(NORMALIZER.phoneDigits(number) + "|" + (date / 1000))) {
        skipped++;
      } else {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", Long.valueOf(date));
        values.put("duration", Long.valueOf(call.optLong("duration")));
        String type = call.optString("type");
        Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
        values.put("type", Integer.valueOf(callTypeCode(type)));
        // Imported calls are stored as not new and already read.
        values.put("new", 0);
        values.put("is_read", 1);
        String name = call.optString("name");
        Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
        // The cached name is set only when the item supplies one.
        if (name.length() > 0) {
          values.put("name", call.optString("name"));
        }
        rows.add(values);
      }
    }
    int ok;
    if (rows.isEmpty()) {
      ok = 0;
    } else {
      // An empty list skips the provider call. Otherwise the provider's returned row count becomes
      // the added figure.
      ok = this.resolver.bulkInsert(CallLog.Calls.CONTENT_URI, rows.toArray(new ContentValues[0]));
    }
    // failed is the number of prepared rows the provider did not report as inserted; for example,
    // 5 rows with 4 accepted give failed 1.
    JSONObject put = new JSONObject().put("added", ok).put("skipped", skipped).put("failed", rows.size() - ok).put("errors", new JSONArray());
    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
    return put;
  }

  /**
   * Selects by the string's hash confirmed with equals, so matching is case-sensitive. "Missed" or
   * an unknown word such as "other" falls through to 1, the incoming code.
   */
  private final int callTypeCode(String type) {
    switch (type.hashCode()) {
      case -1073880421:
        if (type.equals("missed")) {
          return 3;
        }
        break;
      case -1018298903:
        if (type.equals("voicemail")) {
          return 4;
        }
        break;
      case -608496514:
        if (type.equals("rejected")) {
          return 5;
        }
        break;
      case -21437972:
        if (type.equals("blocked")) {
          return 6;
        }
        break;
      case 61682540:
        if (type.equals("outgoing")) {
          return 2;
        }
        break;
    }
    return 1;
  }

  /**
   * Holds no fields, so the single shared NORMALIZER can be used from any method.
   */
  public static final class Normalizer {
    /**
     * The marker argument is ignored; this constructor only delegates to the private one, which is
     * how NORMALIZER is created with null.
     */
    public Normalizer(DefaultConstructorMarker marker) {
      this();
    }

    private Normalizer() {
    }

    // Keeps only the digits, at most the last ten.
    public final String phoneDigits(String value) throws IOException {
      Intrinsics.checkNotNullParameter(value, "value");
      StringBuilder builder = new StringBuilder();
      int i = 0;
      int length = value.length();
      while (i < length) {
        char ch = value.charAt(i);
        i++;
        if (Character.isDigit(ch)) {
          builder.append(ch);
        }
      }
      String digits = builder.toString();
      Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
      // For "+1 (555) 123-4567" the digits are "15551234567", 11 long, so the last ten,
      // "5551234567", are returned. A value with no digits gives "".
      return digits.length() > 10 ? StringsKt.takeLast(digits, 10) : digits;
    }

    // Lower-cases the name and collapses runs of whitespace into single spaces.
    public final String normalizeName(String value) {
      Intrinsics.checkNotNullParameter(value, "value");
      String lowerCase = value.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
      // Splitting "  ann   lee " on whitespace yields empty pieces at the ends. The loop drops
      // them before the words are joined, so the result is "ann lee".
      Iterable parts = new Regex("\\s+").split(lowerCase, 0);
      Collection<String> words = new ArrayList<>();
      for (Object element : parts) {
        String word = (String) element;
        if (word.length() > 0) {
          words.add(word);
        }
      }
      return CollectionsKt.joinToString(words, " ", "", "", -1, "...", null);
    }

    /**
     * Reads exactly length bytes into a new array, looping because one read may return fewer bytes
     * than asked. If the stream ends first, it throws instead of returning a short array. A length
     * of 0 returns an empty array without reading.
     */
    public final byte[] readAttachment(InputStream input, int length) throws IOException {
      Intrinsics.checkNotNullParameter(input, "input");
      byte[] bytes = new byte[length];
      int offset = 0;
      while (offset < length) {
        int read = input.read(bytes, offset, length - offset);
        if (read >= 0) {
          offset += read;
        } else {
          throw new IllegalStateException("The attachment transfer was cut off");
        }
      }
      return bytes;
    }
  }

  /**
   * Inserts SMS messages that are not already stored, one provider insert per message. A message
   * is a duplicate when its address key, date in seconds and body hash match a stored message or
   * one imported earlier in the same call.
   */
  public final JSONObject importSms(JSONArray items) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
    Intrinsics.checkNotNullParameter(items, "items");
    HashSet existing = new HashSet();
    Cursor cursor = this.resolver.query(Telephony.Sms.CONTENT_URI, new String[]{"address", "date", "body"}, null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          String string = cursor.getString(0);
          if (string == null) {
            string = "";
          }
          long date = cursor.getLong(1);
          String string2 = cursor.getString(2);
          if (string2 == null) {
            string2 = "";
          }
          // Null address or body become empty strings, so every stored message has a key.
          existing.add(smsKey(string, date, string2));
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
    }
    JSONArray errors = new JSONArray();
    int added = 0;
    int skipped = 0;
    int failed = 0;
    int count = items.length();
    for (int i = 0; i < count; i++) {
      JSONObject message = items.getJSONObject(i);
      String address = message.optString("address");
      String body = message.optString("body");
      long date = message.optLong("date");
      Intrinsics.checkNotNull(address);
      Intrinsics.checkNotNull(body);
      // The key is recorded before the insert is tried, so a later copy in the same request is
      // counted as skipped even when this insert fails.
      if (!existing.add(smsKey(address, date, body))) {
        skipped++;
      } else {
        // Only box "sent" makes a sent message of type 2 in the Sent folder. Everything else
        // becomes an inbox message of type 1.
        boolean outgoing = Intrinsics.areEqual(message.optString("box"), "sent");
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", Long.valueOf(date));
        // The date is also used as date_sent, and read and seen are set so imported messages do
        // not show as unread.
        values.put("date_sent", Long.valueOf(date));
        values.put("read", 1);
        values.put("seen", 1);
        values.put("type", Integer.valueOf(outgoing ? 2 : 1));
        try {
          // A null result counts as failed without an error text. A thrown exception also counts
          // as failed and adds its message while fewer than twenty are listed.
          if (this.resolver.insert(outgoing ? Telephony.Sms.Sent.CONTENT_URI : Telephony.Sms.Inbox.CONTENT_URI, values) != null) {
            added++;
          } else {
            failed++;
          }
        } catch (Exception e) {
          failed++;
          if (errors.length() < 20) {
            String message2 = e.getMessage();
            if (message2 == null) {
              message2 = "insert failed";
            }
            errors.put(message2);
          }
        }
      }
    }
    JSONObject put = new JSONObject().put("added", added).put("skipped", skipped).put("failed", failed).put("errors", errors);
    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
    return put;
  }

  // Messages are matched by phone digits (or the raw address), the date in seconds and the body hash.
  private final String smsKey(String address, long date, String body) throws IOException {
    String phoneKey = NORMALIZER.phoneDigits(address);
    if (phoneKey.length() == 0) {
      phoneKey = address;
    }
    // For address "555-123-4567", date 12345678 ms and body "hi", the key is "5551234567|12345|"
    // followed by "hi".hashCode(). An address with no digits is used as written.
    long seconds = date / 1000;
    int hashCode = body.hashCode();
    return phoneKey + "|" + seconds + "|" + hashCode;
  }

  /**
   * Stores one MMS described by request. Its attachment bytes follow one another in input, in the
   * order of the parts array. All attachments are read and checked before anything is written. The
   * message row is then inserted, followed by an optional text part, one part per attachment and
   * the address rows. If any step after the message row fails, that row is deleted again.
   */
  public final JSONObject importMms(JSONObject request, InputStream input) throws IOException, IllegalAccessException, InvocationTargetException, NoSuchAlgorithmException, JSONException {
    Intrinsics.checkNotNullParameter(request, "request");
    Intrinsics.checkNotNullParameter(input, "input");
    JSONArray parts = request.optJSONArray("parts");
    if (parts == null) {
      parts = new JSONArray();
    }
    ArrayList data = new ArrayList();
    boolean damaged = false;
    int partCount = parts.length();
    // Every part's bytes must be read here in order, even those not checked against a digest,
    // because the stream position decides which bytes belong to which part.
    for (int i = 0; i < partCount; i++) {
      JSONObject part = parts.getJSONObject(i);
      int partLength = part.getInt("length");
      // A negative length or more than 104857600 bytes (100 MiB) stops the import before any
      // memory is allocated for that part.
      if (partLength < 0 || partLength > 104857600) {
        throw new IllegalStateException("Attachment too large");
      }
      byte[] bytes = NORMALIZER.readAttachment(input, partLength);
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
      Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
      // The SHA-256 digest becomes 64 lower-case hex characters, two per byte, via toHex.
      String actual = ArraysKt.joinToString(digest, "", "", "", -1, "...", value -> toHex((Byte) value));
      String expected = part.optString("sha256");
      Intrinsics.checkNotNullExpressionValue(expected, "optString(...)");
      // The check runs only when the part gives a sha256 value. It compares the exact text, so the
      // expected digest must be lower-case hex to match. A damaged part is reported once all
      // parts have been read.
      damaged |= expected.length() > 0 && !Intrinsics.areEqual(part.optString("sha256"), actual);
      data.add(bytes);
    }
    if (damaged) {
      throw new IllegalStateException("An attachment was damaged in transfer");
    }
    boolean outgoing = Intrinsics.areEqual(request.optString("box"), "sent");
    // The MMS table is written with dates in seconds, so a request date of 12345678 ms is stored
    // as 12345.
    long seconds = request.optLong("date") / 1000;
    LinkedHashSet<String> recipients = new LinkedHashSet<>();
    JSONArray recipientsJson = request.optJSONArray("recipients");
    if (recipientsJson != null) {
      int recipientCount = recipientsJson.length();
      for (int i2 = 0; i2 < recipientCount; i2++) {
        String value = recipientsJson.optString(i2);
        Intrinsics.checkNotNull(value);
        // Blank entries are dropped, and the LinkedHashSet keeps the first occurrence of each
        // recipient in request order.
        String nullIfBlank = StringsKt.isBlank(value) ? null : value;
        if (nullIfBlank != null) {
          recipients.add(nullIfBlank);
        }
      }
    }
    String primary = request.optString("address");
    // The single address field is used only when the recipients list gave nothing usable.
    if (recipients.isEmpty()) {
      Intrinsics.checkNotNull(primary);
      if (!StringsKt.isBlank(primary)) {
        recipients.add(primary);
      }
    }
    // Without any number no thread can be found, so the message is reported as one failure without
    // touching the provider.
    if (recipients.isEmpty()) {
      JSONObject put = new JSONObject().put("added", 0).put("skipped", 0).put("failed", 1).put("errors", new JSONArray().put("No phone number for this message"));
      Intrinsics.checkNotNullExpressionValue(put, "put(...)");
      return put;
    }
    // The thread is found or created from the full recipient set, so the same set of numbers
    // always joins the same conversation.
    long threadId = Telephony.Threads.getOrCreateThreadId(this.context, recipients);
    int messageBox = outgoing ? 2 : 1;
    Uri mmsUri = Telephony.Mms.CONTENT_URI;
    // A message with the same thread, date in seconds and box is treated as already imported. The
    // cursor is closed before the skipped result is returned.
    Cursor cursor = this.resolver.query(mmsUri, new String[]{"_id"}, "thread_id = ? AND date = ? AND msg_box = ?", new String[]{String.valueOf(threadId), String.valueOf(seconds), String.valueOf(messageBox)}, null);
    if (cursor != null) {
      JSONObject skippedResult = null;
      try {
        if (cursor.getCount() > 0) {
          skippedResult = new JSONObject().put("added", 0).put("skipped", 1).put("failed", 0).put("errors", new JSONArray());
          Intrinsics.checkNotNullExpressionValue(skippedResult, "put(...)");
        } else {
        }
      } catch (Throwable th) {
        try {
          throw th;
        } finally {
          CloseableKt.closeFinally(cursor, th);
        }
      }
      CloseableKt.closeFinally(cursor, null);
      if (skippedResult != null) {
        return skippedResult;
      }
    }
    ContentValues values = new ContentValues();
    values.put("thread_id", Long.valueOf(threadId));
    values.put("date", Long.valueOf(seconds));
    values.put("date_sent", Long.valueOf(seconds));
    values.put("msg_box", Integer.valueOf(messageBox));
    values.put("read", 1);
    values.put("seen", 1);
    // Outgoing messages get type 128 and incoming ones 132, chosen by the same box test as
    // msg_box.
    values.put("m_type", Integer.valueOf(outgoing ? 128 : 132));
    values.put("ct_t", "application/vnd.wap.multipart.related");
    values.put("v", 18);
    values.put("text_only", 0);
    // A null result means the provider refused the message. It throws before any part is written,
    // so there is nothing to delete.
    Uri result = this.resolver.insert(mmsUri, values);
    if (result == null) {
      throw new IllegalStateException("Android did not accept the picture message");
    }
    long id = ContentUris.parseId(result);
    // Any failure below removes the half-written message again
    try {
      // Parts and addresses go to sub-paths of the new message id, so they attach to the row just
      // inserted.
      Uri partUri = Uri.parse("content://mms/" + id + "/part");
      String body = request.optString("body");
      Intrinsics.checkNotNull(body);
      // An empty body adds no text part. The result of this insert is not checked.
      if (body.length() > 0) {
        ContentValues values2 = new ContentValues();
        values2.put("mid", Long.valueOf(id));
        values2.put("ct", "text/plain");
        values2.put("chset", 106);
        values2.put("cid", "<text_0>");
        values2.put("cl", "text_0.txt");
        values2.put("text", body);
        this.resolver.insert(partUri, values2);
      }
      int count = parts.length();
      int i3 = 0;
      while (true) {
        if (i3 >= count) {
          break;
        }
        JSONObject part2 = parts.getJSONObject(i3);
        String name = part2.optString("name");
        if (StringsKt.isBlank(name)) {
          // A blank name falls back to its position, for example "attachment_2" for the third
          // part.
          name = "attachment_" + i3;
        }
        Intrinsics.checkNotNullExpressionValue(name, "ifBlank(...)");
        // Every character outside letters, digits, dot, underscore and dash becomes an underscore,
        // so "my photo (1).jpg" becomes "my_photo__1_.jpg". The same name fills name, fn, cl and
        // the angle-bracketed cid.
        String safeName = new Regex("[^A-Za-z0-9._-]").replace(name, "_");
        ContentValues values3 = new ContentValues();
        values3.put("mid", Long.valueOf(id));
        String contentType = part2.optString("contentType");
        if (StringsKt.isBlank(contentType)) {
          contentType = "application/octet-stream";
        }
        values3.put("ct", contentType);
        values3.put("name", safeName);
        values3.put("fn", safeName);
        values3.put("cl", safeName);
        values3.put("cid", "<" + safeName + ">");
        Uri attachmentUri = this.resolver.insert(partUri, values3);
        if (attachmentUri == null) {
          throw new IllegalStateException("Android did not accept an attachment");
        }
        // The part row is created first, then its bytes are written through the provider's stream
        // for that row. A null row or stream throws, which triggers the delete below.
        OutputStream output = this.resolver.openOutputStream(attachmentUri);
        if (output == null) {
          throw new IllegalStateException("Could not write an attachment");
        }
        try {
          // data holds the bytes in parts order, so index i3 pairs each attachment row with the
          // bytes read for it.
          output.write((byte[]) data.get(i3));
        } catch (Throwable th2) {
          try {
            throw th2;
          } finally {
            CloseableKt.closeFinally(output, th2);
          }
        }
        CloseableKt.closeFinally(output, null);
        i3++;
      }
      Uri addressUri = Uri.parse("content://mms/" + id + "/addr");
      if (outgoing) {
        // A sent message gets the "insert-address-token" placeholder with type 137 and each
        // recipient with type 151.
        insertMmsAddress(addressUri, id, "insert-address-token", 137);
        Iterator it = recipients.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
          Object next = it.next();
          Intrinsics.checkNotNullExpressionValue(next, "next(...)");
          insertMmsAddress(addressUri, id, (String) next, 151);
        }
      } else {
        String sender;
        // A received message uses the address field as sender with type 137, or the first
        // recipient when that field is blank.
        if (StringsKt.isBlank(primary)) {
          sender = (String) CollectionsKt.first(recipients);
        } else {
          sender = primary;
        }
        Intrinsics.checkNotNullExpressionValue(sender, "ifBlank(...)");
        insertMmsAddress(addressUri, id, sender, 137);
        Iterator it2 = recipients.iterator();
        Intrinsics.checkNotNullExpressionValue(it2, "iterator(...)");
        while (it2.hasNext()) {
          Object next2 = it2.next();
          Intrinsics.checkNotNullExpressionValue(next2, "next(...)");
          String other = (String) next2;
          // Recipients equal to the sender are not listed again. When the address field was blank,
          // though, the first recipient is both sender and a 151 entry, because it is compared
          // with the blank value.
          if (!Intrinsics.areEqual(other, primary)) {
            insertMmsAddress(addressUri, id, other, 151);
          }
        }
      }
      JSONObject addedResult = new JSONObject().put("added", 1).put("skipped", 0).put("failed", 0).put("errors", new JSONArray());
      Intrinsics.checkNotNullExpressionValue(addedResult, "put(...)");
      return addedResult;
    } catch (Exception error) {
      // Deleting the message row removes the partly written message before the original exception
      // is rethrown to the caller.
      this.resolver.delete(result, null, null);
      throw error;
    }
  }

  /**
   * %02x prints a byte as two lower-case hex digits, treating negative bytes as unsigned, so -1
   * becomes "ff" and 10 becomes "0a".
   */
  private static final CharSequence toHex(byte value) {
    String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(...)");
    return format;
  }

  /**
   * Charset 106 is written for every address row. The inserted row's uri is returned but no caller
   * checks it.
   */
  private final Uri insertMmsAddress(Uri addressUri, long messageId, String address, int type) {
    ContentValues values = new ContentValues();
    values.put("msg_id", Long.valueOf(messageId));
    values.put("address", address);
    values.put("type", Integer.valueOf(type));
    values.put("charset", 106);
    return this.resolver.insert(addressUri, values);
  }

  /**
   * Each inner array is a group of raw contact ids to merge. Every group is sent as its own batch,
   * so one failing group does not stop the others. "added" counts the groups that succeeded and
   * "skipped" is always 0.
   */
  public final JSONObject linkContacts(JSONArray groups) throws JSONException {
    Intrinsics.checkNotNullParameter(groups, "groups");
    if (!hasWriteContactsPermission()) {
      throw new SecurityException("Changing contacts is not allowed yet");
    }
    JSONArray errors = new JSONArray();
    int linked = 0;
    int failed = 0;
    int count = groups.length();
    for (int i = 0; i < count; i++) {
      JSONArray group = groups.getJSONArray(i);
      // Groups with fewer than two ids are ignored without being counted anywhere.
      if (group.length() >= 2) {
        // Keep every later raw contact together with the first one
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        long first = group.getLong(0);
        int groupCount = group.length();
        for (int j = 1; j < groupCount; j++) {
          // Keep-together with the first id and each later id, so a group [10, 11, 12] writes the
          // pairs (10, 11) and (10, 12).
          operations.add(ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI).withValue("type", ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER).withValue("raw_contact_id1", Long.valueOf(first)).withValue("raw_contact_id2", Long.valueOf(group.getLong(j))).build());
        }
        try {
          this.resolver.applyBatch("com.android.contacts", operations);
          linked++;
        } catch (Exception error) {
          failed++;
          if (errors.length() < 20) {
            String message = error.getMessage();
            if (message == null) {
              message = "link failed";
            }
            errors.put(message);
          }
        }
      }
    }
    // The count of linked groups is reported under "added", matching the result shape of the
    // import methods.
    JSONObject put = new JSONObject().put("added", linked).put("skipped", 0).put("failed", failed).put("errors", errors);
    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
    return put;
  }
}
