/*
 * Builds charts from asset text. fromString parses one text into a SingleBumps, or an UnrowedBumps
 * when it is too short. fromFiles reads each asset and collects the charts into a HistoricalBumps,
 * titled from the file path. Each boat line becomes a Boat whose last BUMPS_LENGTH results are
 * parsed and whose start position is its order in the text.
 */
package com.syvilio.oxbump.bumps.data;

import android.content.res.AssetManager;
import android.util.Log;

import com.syvilio.oxbump.bumps.data.results.Result;
import com.syvilio.oxbump.bumps.data.results.ResultFactory;
import com.syvilio.oxbump.bumps.data.results.ValidResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BumpsFactory {
  public static final String TAG = BumpsFactory.class.getSimpleName();

  public static final int BUMPS_LENGTH = 4;

  /**
   * Under three lines yields UnrowedBumps holding the text from the first space on, space
   * included. The first line's leading integer is boats per division, and every line up to and
   * including the first blank one is header.
   */
  public static Bumps fromString(String bumpsString) throws Exception {
    final String[] lines = bumpsString.split("\\n");

    if (lines.length < 3) {
      int messageIndex = bumpsString.indexOf(" ");
      String message = bumpsString.substring(messageIndex, bumpsString.length());

      return new UnrowedBumps(message);
    }

    final SingleBumps bumps = new SingleBumps();

    bumps.setTitle(lines[0]);
    int boatsPerDiv = Integer.parseInt(lines[0].split("\\s", 2)[0]);

    boolean processedTitle = false;
    int position = 0;

    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];

      if (!processedTitle) {
        processedTitle = isBlankLine(line);
        continue;
      }

      if (isBlankLine(line)) {
        continue;
      }

      // A split goes in before each boat whose position is a nonzero multiple of boatsPerDiv. With
      // 10 per division, the split before the 11th boat records 10. The i + 2 bound skips a split
      // when under two lines remain.
      if (isDivisionSplit(boatsPerDiv, position) && i + 2 < lines.length) {
        bumps.addDivisionSplit();
      }

      addAndCreateBoat(bumps, line, position);

      position++;
    }

    // The closing split records the total boat count, so the last division ends at the last boat.
    if (position != 0) {
      bumps.addDivisionSplit();
    }

    return bumps;
  }

  /**
   * A line starting with a space counts as blank, so indented lines act as separators too.
   */
  private static boolean isBlankLine(String line) {
    return line.length() == 0 || line.charAt(0) == ' ';
  }

  private static boolean isDivisionSplit(int boatsPerDiv, int position) {
    return position != 0 && position % boatsPerDiv == 0;
  }

  public static HistoricalBumps fromFiles(AssetManager am, List<String> files) throws Exception {
    final HistoricalBumps bumps = new HistoricalBumps();

    for (String file : files) {
      String bumpString = stringFromFile(am, file);

      if (bumpString != null) {
        Log.d(TAG, "Processing single bump: " + file);
        Bumps singleBumps;

        // Single-line assets skip fromString and become an UnrowedBumps directly. Only parsed
        // charts add boats to the merged set.
        if (bumpString.contains("\n")) {
          singleBumps = BumpsFactory.fromString(bumpString);

          singleBumps.setTitle(yearFromFile(file));

          bumps.addBumps(singleBumps);
          bumps.addBoats(singleBumps.getBoats());
        } else {
          int messageIndex = bumpString.indexOf(" ");
          String message = bumpString.substring(messageIndex, bumpString.length());

          singleBumps = new UnrowedBumps(message);

          singleBumps.setTitle(yearFromFile(file));

          bumps.addBumps(singleBumps);
        }
      } else {
        // A file that could not be read is logged and left out, so later charts shift left.
        Log.e(TAG, String.format("Couldn't process file %s", file));
      }
    }

    return bumps;
  }

  /**
   * Takes the four characters at indices 1 to 4 of the asset path.
   */
  private static CharSequence yearFromFile(String file) {
    return file.substring(1,5);
  }

  /**
   * Reads the whole asset as US-ASCII. Returns null on any IOException, which fromFiles treats as
   * a skipped file.
   */
  private static String stringFromFile(AssetManager am, String file) {
    String bumpString = null;
    InputStreamReader inputStreamReader = null;

    try {
      inputStreamReader = new InputStreamReader(am.open(file), "US-ASCII");

      StringBuilder sb = new StringBuilder();

      int ch;
      while((ch = inputStreamReader.read()) != -1){
        sb.append((char)ch);
      }

      bumpString = sb.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return bumpString;
  }

  private static void addAndCreateBoat(SingleBumps bumps, String line, int position) {
    String[] split = splitNameAndResults(line);

    String[] results;

    if (split.length > 1) {
      String unsplitResults = split[1];

      results = splitResults(unsplitResults);
    } else {
      results = new String[0];
    }

    // Every chart gets BUMPS_LENGTH + 1, whatever the number of results on the line.
    bumps.setBumpNumber(BUMPS_LENGTH + 1);

    Boat boat = new Boat(split[0]);
    // Passing length minus BUMPS_LENGTH keeps only the last BUMPS_LENGTH results. Shorter lines
    // start at 0 after clamping.
    boat.setNewResults(BumpsFactory.buildResults(results, results.length - BUMPS_LENGTH));
    boat.setStartPosition(position);

    bumps.addBoat(boat);
  }

  /**
   * Always appends exactly one ValidResult(0) after the parsed results. Example: 6 results with
   * position 2 parse 4 and pad to 5.
   */
  private static List<Result> buildResults(String[] results, int position) {
    position = Math.max(0, position);
    List<Result> builtResults = new ArrayList<>(results.length - position + 1);

    for (int i = position; i < results.length; i++) {
      String resultString = results[i];

      // Remove pluses
      resultString = resultString.replace("+", "");

      builtResults.add(i - position, ResultFactory.fromString(resultString));
    }

    for (int i = builtResults.size(); i < results.length - position + 1; i++) {
      builtResults.add(i, new ValidResult(0));
    }

    return builtResults;
  }

  private static String[] splitResults(String unsplitResults) {
    return unsplitResults.split("\\s+");
  }

  private static String[] splitNameAndResults(String line) {
    // Two or more whitespace characters separate name from results, so names may contain single
    // spaces.
    return line.split("\\s{2,}", 2);
  }
}
