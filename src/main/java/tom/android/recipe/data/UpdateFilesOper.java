/*
 * Tracks which update packages listed for the installed app version still need applying, and
 * parses the CSV files those packages supply into recipes, id lists and type maps.
 * getUpdatePackages reads the package list file and keys each full path by its last path segment.
 * getNewPacks and getNotUpdatedZips then subtract the names in the update history file, which
 * writeUpdateLog appends to once a package is applied. deleteFilesAfterUpdate removes the
 * extracted CSVs and every zip named in the history, while clearFiles also drops the history
 * itself. The readers catch their I/O failures and return whatever was collected so far.
 */
package tom.android.recipe.data;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tom.android.recipe.model.RecipeItem;

/**
 * 存放一些获取更新数据的方法。
 */
public class UpdateFilesOper {

    public static String LATEST_FILE_NAME = "latest.csv";
    public static String UPDATE_FILE_NAME = "update.csv";
    public static String TYPES_FILE_NAME = "types.csv";
    public static String APP_DATA_PATH = "/data/data/tom.android.recipe/files/";
    /**
     * The same three CSV names that deleteFilesAfterUpdate and clearFiles delete from the app's
     * files directory.
     */
    public static String[] FILES_IN_ZIP = {LATEST_FILE_NAME, UPDATE_FILE_NAME, TYPES_FILE_NAME};
    /**
     * Holds lines of the form version::path;path;..., which getUpdatePackages parses.
     */
    public static String UPDATE_PACKAGE_FILE = "packagelist.txt";
    /**
     * Holds one applied package short name per line, appended by writeUpdateLog and subtracted
     * from the listed packages by getNewPacks and getNotUpdatedZips.
     */
    public static String UPDATE_HISTORY_RECORD = "updatehis";
    /**
     * Written whole by setUpdateURL, and getUpdateURL takes its first non-blank line.
     */
    public static String UPDATE_URL_FILE = "updatgeurl";

    /**
     * 判断是否需要更新，如果有新包则判断为需要更新
     */
    public static boolean checkForUpdate(Context ctx) {
        // OnlineFileOper.getUpdatePackList runs before the package list file is read, so the count
        // below comes from whatever that file holds afterwards.
        OnlineFileOper.getUpdatePackList(ctx);
        return getNewPacks(ctx).size() > 0;
    }

    /**
     * 获取尚未更新的包，包括失败的
     */
    public static List<String> getNewPacks(Context ctx) {
        List<String> newPacks = new ArrayList<String>();

        try {
            // The package list is filtered by versionName, so only packages listed for the
            // installed version count; if the package info lookup fails, the empty list is
            // returned.
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)
                    .versionName;
            Map<String, String> packs = getUpdatePackages(ctx, version);
            Set<String> newPackages = packs.keySet();

            List<String> history = getUpdateLog(ctx);

            // removing from the key set view also removes the entries from the map
            newPackages.removeAll(history);

            newPacks.addAll(packs.values());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return newPacks;
    }

    /**
     * 判断是否有已下载但是未更新的包。包括失败的。
     */
    public static boolean foundNotUpdatedZips(Context ctx) {
        return getNotUpdatedZips(ctx).size() > 0;
    }

    /**
     * 获取已下载但是未更新的包。包括失败的。
     */
    public static List<String> getNotUpdatedZips(Context ctx) {
        List<String> packs = new ArrayList<String>();

        try {
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)
                    .versionName;
            Map<String, String> packageMap = getUpdatePackages(ctx, version);

            Set<String> newPackages = packageMap.keySet();

            List<String> history = getUpdateLog(ctx);

            // This is the same subtraction as in getNewPacks, but the short names are kept and
            // checked against the app's files directory, so a package is returned only if a file
            // of that name exists there and it is not in the history.
            newPackages.removeAll(history);

            for (String pack : newPackages) {
                if (new File(ctx.getFilesDir() + "/" + pack).exists()) {
                    packs.add(pack);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packs;
    }

    /**
     * 从输入流读取食谱，并返回食谱列表。
     */
    public static List<RecipeItem> getRecipesFromFile(Context ctx, InputStream file) {
        List<RecipeItem> recipes = new ArrayList<RecipeItem>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(file));
        RecipeItem recipe;
        try {
            String line;
            // Each line becomes one recipe. A line that csvLineToRecipe rejects is skipped rather
            // than ending the read, and an IOException keeps the recipes read so far.
            while ((line = reader.readLine()) != null) {
                try {
                    recipe = csvLineToRecipe(line);
                    recipes.add(recipe);
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * Splits on every comma, so a field containing a comma gives more than six fields. Then
     * IllegalArgumentException is thrown, and the callers skip the line. String.split also drops
     * trailing empty fields, so a line ending in empty fields has fewer than six. Example:
     * 12,"Soup","Tomato soup","tomato","boil","a.jpg" gives id 12 and name Tomato soup.
     */
    public static RecipeItem csvLineToRecipe(String line) {
        String[] fields = line.split(",");

        RecipeItem item = new RecipeItem();
        if (fields.length == 6) {
            // Integer.valueOf throws NumberFormatException for a non-numeric or space-padded id,
            // and the callers skip that line too.
            item.id = Integer.valueOf(fields[0]);
            item.topclass = handleQuotes(fields[1]);
            item.name = handleQuotes(fields[2]);
            item.material = handleQuotes(fields[3]);
            item.method = handleQuotes(fields[4]);
            item.image = handleQuotes(fields[5]);
        } else {
            throw new IllegalArgumentException("not six fields: " + line);
        }

        return item;
    }

    /**
     * Drops the first and last character, whatever they are, and turns every inner double quote
     * into “. Example: a quoted "Tomato soup" gives Tomato soup, and a string of length 0 or 1
     * gives the empty string. Null is returned as null.
     */
    public static String handleQuotes(String s) {
        if (s != null) {
            int length = s.length();
            if (length <= 1) {
                s = "";
            } else {
                s = s.substring(1, length - 1).replace("\"", "“");
            }
        }
        return s;
    }

    public static List<Integer> getLatestIdsFromFile(InputStream in) {
        List<Integer> ids = new ArrayList<Integer>();

        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] idsInLine = line.split(",");
                    for (String id : idsInLine) {
                        try {
                            ids.add(Integer.valueOf(id));
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Maps each line's first field to the list of its second fields, in file order. Lines without
     * exactly two comma-separated fields are ignored, and duplicates are kept. Example: lines
     * Soup,12 and Soup,15 give Soup mapped to [12, 15].
     */
    public static Map<String, List<String>> getRecipeTypesFromFile(InputStream in) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        if (in != null) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] typeString = line.split(",");
                    if (typeString.length == 2) {
                        List<String> list = map.get(typeString[0]);
                        if (list == null) {
                            list = new ArrayList<String>();
                            map.put(typeString[0], list);
                        }
                        list.add(typeString[1]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Returns an empty list when the history file cannot be opened, as before anything has been
     * written to it. A read error keeps the lines read so far.
     */
    public static List<String> getUpdateLog(Context ctx) {
        List<String> log = new ArrayList<String>();

        InputStream in;
        BufferedReader reader;
        try {
            in = ctx.openFileInput(UPDATE_HISTORY_RECORD);
            reader = new BufferedReader(new InputStreamReader(in));
        } catch (Exception e1) {
            return log;
        }

        try (reader) {
            String line;
            while ((line = reader.readLine()) != null) {
                log.add(line);
            }
        } catch (Exception e) {
        }

        return log;
    }

    /**
     * Appends the name and a newline, creating the file if needed. Null or blank names are not
     * written. The bytes use the platform default charset.
     */
    public static void writeUpdateLog(Context ctx, String filename) {
        if (filename == null || filename.trim().length() == 0) {
            return;
        }
        FileOutputStream out;
        try {
            out = ctx.openFileOutput(UPDATE_HISTORY_RECORD, Context.MODE_APPEND);
            out.write(filename.getBytes());
            out.write("\n".getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A line counts only if its part before :: equals version and it splits into exactly two
     * parts. Each path is keyed by the text after its last /, or by the whole path if it has none,
     * and a later path with the same short name replaces an earlier one. Example:
     * 1.0::x/a.zip;b.zip for version 1.0 maps a.zip to x/a.zip and b.zip to b.zip. A missing file
     * leaves the map empty.
     */
    public static Map<String, String> getUpdatePackages(Context ctx, String version) {
        Map<String, String> packages = new HashMap<String, String>();
        try (FileInputStream in = ctx.openFileInput(UpdateFilesOper.UPDATE_PACKAGE_FILE);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;

            // each line: <version>::<path>;<path>;...
            while ((line = reader.readLine()) != null) {
                String[] inLine = line.split("::");
                if (inLine[0].equals(version) && inLine.length == 2) {
                    List<String> pathList = Arrays.asList(inLine[1].split(";"));
                    for (String path : pathList) {
                        String shortPath = path.substring(path.lastIndexOf("/") + 1);
                        packages.put(shortPath, path);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * The history is read after the CSVs are deleted and is itself kept, so the deleted zips still
     * count as applied for getNewPacks.
     */
    public static void deleteFilesAfterUpdate(Context ctx) {
        try {
            ctx.deleteFile(UPDATE_FILE_NAME);
            ctx.deleteFile(LATEST_FILE_NAME);
            ctx.deleteFile(TYPES_FILE_NAME);

            List<String> updated = getUpdateLog(ctx);
            for (String zipFile : updated) {
                ctx.deleteFile(zipFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike deleteFilesAfterUpdate, this removes the history but no zips, so afterwards every
     * package listed for the version is reported as new again.
     */
    public static void clearFiles(Context ctx) {
        try {
            ctx.deleteFile(UPDATE_FILE_NAME);
            ctx.deleteFile(LATEST_FILE_NAME);
            ctx.deleteFile(TYPES_FILE_NAME);
            ctx.deleteFile(UPDATE_HISTORY_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-blank line untrimmed, or the empty string when the file is missing,
     * unreadable or blank.
     */
    public static String getUpdateURL(Context ctx) {
        String url = "";
        try (InputStream in = ctx.openFileInput(UPDATE_URL_FILE);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    url = line;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * MODE_PRIVATE replaces the previous contents, so only the latest URL is kept. A null or blank
     * URL leaves the file unchanged.
     */
    public static void setUpdateURL(Context ctx, String url) {
        if (url != null && !url.trim().equals("")) {
            FileOutputStream out;
            try {
                out = ctx.openFileOutput(UPDATE_URL_FILE, Context.MODE_PRIVATE);
                out.write(url.getBytes());
                out.write("\n".getBytes());
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
