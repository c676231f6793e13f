/*
 * Collects one contact's fields while readContacts walks its data rows. Every text field starts as
 * "" and setters refuse null, so an empty string always means "not filled yet" and the first
 * non-empty value stays. Getters hand out the live collections, and the reader adds phones,
 * e-mails, addresses and raw ids to them directly.
 */
package app.cleanup;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ContactRecord {
  private String family = "";
  private String given = "";
  private String middle = "";
  private String name = "";
  private String note = "";
  private String org = "";
  private String prefix = "";
  private String suffix = "";
  private String title = "";
  /**
   * addresses keeps every added address in insertion order. The two maps are keyed by phone digits
   * and lower-cased address to drop repeats. rawIds keeps each raw contact id once.
   */
  private final ArrayList addresses = new ArrayList();
  private final LinkedHashMap emails = new LinkedHashMap();
  private final LinkedHashMap phones = new LinkedHashMap();
  private final LinkedHashSet rawIds = new LinkedHashSet();

  public final ArrayList getAddresses() {
    return this.addresses;
  }

  public final String getBirthday() {
    return this.birthday;
  }

  public final LinkedHashMap getEmails() {
    return this.emails;
  }

  public final String getFamily() {
    return this.family;
  }

  public final String getGiven() {
    return this.given;
  }

  public final String getMiddle() {
    return this.middle;
  }

  public final String getName() {
    return this.name;
  }

  public final String getNote() {
    return this.note;
  }

  public final String getOrg() {
    return this.org;
  }

  public final LinkedHashMap getPhones() {
    return this.phones;
  }

  public final String getPrefix() {
    return this.prefix;
  }

  public final LinkedHashSet getRawIds() {
    return this.rawIds;
  }

  public final String getSuffix() {
    return this.suffix;
  }

  public final String getTitle() {
    return this.title;
  }

  public final void setFamily(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.family = str;
  }

  public final void setGiven(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.given = str;
  }

  public final void setMiddle(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.middle = str;
  }

  public final void setName(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.name = str;
  }

  public final void setNote(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.note = str;
  }

  public final void setOrg(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.org = str;
  }

  public final void setPrefix(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.prefix = str;
  }

  public final void setSuffix(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.suffix = str;
  }

  public final void setTitle(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.title = str;
  }

  /**
   * Starts empty like the other text fields and is filled only from the first birthday event row.
   */
  private String birthday = "";

  public final void setBirthday(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.birthday = str;
  }
}
