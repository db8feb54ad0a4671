/*
 * Contract for converting between Date values and strings, both ways.
 */
package com.galralix.game;

import java.util.Date;

public interface DateFormatter {
  String formatDate(java.util.Date date);

  Date parseDate(String s);
}
