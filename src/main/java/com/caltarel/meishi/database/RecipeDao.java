/*
 * Turns search text and filter labels into parameterised SQL over the recipe table and reads back
 * counts or 10-row pages. Each query is built as a pair: a StringBuilder clause p and a list fv
 * whose entries bind, in order, to the ? marks in p, so every append to p must add its values to
 * fv in the same order. countFilteredRecipes and searchRecipes build the same clause and choose
 * their source by the same tests, so a count matches the pages the search can return. The
 * countRecipes and queryRecipes overloads take a pair built by the caller.
 */
package com.caltarel.meishi.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.ZiLanmuInfo;
import com.caltarel.meishi.ui.FilterResultActivity;

import java.util.ArrayList;
import java.util.List;

public class RecipeDao {
    
    /**
     * Null if DatabaseHelper2 could not open a file; the methods that check it then return 0, "0"
     * or an empty list.
     */
    private SQLiteDatabase database;
    
    FilterResultActivity activity;
    
    public RecipeDao(FilterResultActivity activity) {
        this.activity = activity;
        database = DatabaseHelper2.getDatabase(activity);
    }
    
    /**
     * When the argument's static type is ArrayList, Java picks the more specific overload below,
     * which returns a String. p is appended right after "recipe", so it must start with a space,
     * e.g. " where step <= ?".
     */
    public int countRecipes(List<String> fv, StringBuilder p) {
        int t = 0;
        if (database != null) {
            String s = "select count(1) c from recipe" + p.toString();
            Cursor c = database.rawQuery(s, fv.toArray(new String[fv.size()]));
            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    t = c.getInt(c.getColumnIndex("c"));
                }
                c.close();
            }
        }
        return t;
    }
    
    // Pages hold 10 recipes; page numbers start at 1
    public List<DishInfo> queryRecipes(List<String> fv, StringBuilder p, String orderBy, int page) {
        List<DishInfo> recipes = new ArrayList<DishInfo>();
        if (database != null) {
            // Offset is (page - 1) * 10: page 1 gives limit 0,10 and page 3 gives limit 20,10.
            // orderBy is spliced into the text rather than bound, so it must name a column or
            // expression of recipe; order is always descending.
            String sql = "select * from recipe" + p.toString() + " order by "
                    + orderBy + " desc limit " + (page - 1) * 10 + ","
                    + 10;
            Cursor c = database.rawQuery(sql,
                    fv.toArray(new String[fv.size()]));
            recipes.addAll(DishDbMapper.readDishList(c));
        }
        return recipes;
    }
    
    public List<ZiLanmuInfo> queryClassNames(String pClassName) {
        List<ZiLanmuInfo> zis = new ArrayList<ZiLanmuInfo>();
        if (database != null) {
            // The label 各地小吃 is looked up under the stored name 中华小吃; every other name is bound
            // unchanged.
            pClassName = "各地小吃".equals(pClassName) ? "中华小吃" : pClassName;
            String s = "select name from newsclass where bclassname = ?";
            Cursor c = database.rawQuery(s, new String[] {
                pClassName
            });
            zis.addAll(DishDbMapper.readZiLanmuList(c));
        }
        return zis;
    }
    
    // Appends the optional time, step, taste and cooking-method conditions
    public void appendFilters(List<String> fv, StringBuilder p, String maketime, String step, String kouwei, String gongyi) {
        // Every condition starts with " and", so p must already hold a where clause with at least
        // one condition. A null fv or p makes the call do nothing, and an unrecognised maketime or
        // step label adds nothing. Example: maketime "<15分钟" with kouwei K appends " and
        // make_time_num <= ? and kouwei = ?" and adds "3", then K, to fv.
        if (fv != null && p != null) {
            if (maketime != null) {
                // Time labels bind the codes 1 to 7 with <= and the last label binds 8 with >=;
                // the bound value is the code, not the number shown in the label.
                if ("<5分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("1");
                } else if ("<10分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("2");
                } else if ("<15分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("3");
                } else if ("<30分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("4");
                } else if ("<60分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("5");
                } else if ("<90分钟".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("6");
                } else if ("<2小时".equals(maketime)) {
                    p.append(" and make_time_num <= ?");
                    fv.add("7");
                } else if (">2小时".equals(maketime)) {
                    p.append(" and make_time_num >= ?");
                    fv.add("8");
                }
            }
            if (step != null) {
                // Step labels bind the number in the label with <=, so "<3步" also admits exactly 3
                // steps; only ">30步" uses >= 30.
                if ("<3步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("3");
                } else if ("<6步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("6");
                } else if ("<9步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("9");
                } else if ("<14步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("14");
                } else if ("<19步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("19");
                } else if ("<24步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("24");
                } else if ("<29步".equals(step)) {
                    p.append(" and step <= ?");
                    fv.add("29");
                } else if (">30步".equals(step)) {
                    p.append(" and step >= ?");
                    fv.add("30");
                }
            }
            // Taste and cooking method match exactly, unlike title, which uses LIKE.
            if (kouwei != null) {
                fv.add(kouwei);
                p.append(" and kouwei = ?");
            }
            if (gongyi != null) {
                fv.add(gongyi);
                p.append(" and gongyi = ?");
            }
        }
    }
    
    /**
     * Returns the count as a decimal string, "0" when there is no database. sv must not be null,
     * since it is trimmed before any check.
     */
    public String countFilteredRecipes(String n, String rongshiClassName, String filterby, String paixu, String sv,
            String maketime, String step,
            String kouwei, String gongyi) {
        String to = "";
        int t = 0;
        if (database == null) {
            return to + t;
        }
        // Splitting on single spaces: "a b" gives two tokens and an AND of two title LIKEs, while
        // "a" gives one token and falls to the keyword branches below. Two adjacent spaces produce
        // an empty token whose pattern %% matches every title.
        String[] ss = sv.trim().split(" ");
        ArrayList<String> fv = new ArrayList<String>();
        StringBuilder p = new StringBuilder();
        p.append(" where ");
        if (ss.length > 1) {
            for (int i = 0; i < ss.length; i++) {
                if (i == 0) {
                    p.append("title like ?");
                } else {
                    p.append(" and title like ?");
                }
                fv.add("%" + ss[i] + "%");
            }
            appendFilters(fv, p, maketime, step, kouwei, gongyi);
        } else {
            // Keyword shortcuts replace free-text title search with fixed conditions; only the
            // final else uses sv itself as a substring.
            if ("快手菜".equals(sv)) {
                p.append("bclassname = ?");
                fv.add("菜谱大全");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
                // These defaults apply only when no time or step filter was chosen, so a chosen
                // filter takes their place instead of being combined with them.
                if (maketime == null) {
                    p.append(" and make_time_num in(1,2)");
                }
                if (step == null) {
                    p.append(" and step <= 5");
                }
            } else if ("下饭菜".equals(sv)) {
                // With a chosen gongyi it is bound here and again by appendFilters, giving gongyi
                // = ? and gongyi = ? with the same value twice.
                if (gongyi == null) {
                    p.append("gongyi in(?,?)");
                    fv.add("炒");
                    fv.add("烧");
                } else {
                    p.append("gongyi = ?");
                    fv.add(gongyi);
                }
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("应季时蔬".equals(sv)) {
                // Six LIKE marks match six values in the same order; the parentheses keep the ORs
                // apart from the ANDs that appendFilters adds.
                p.append("(title like ? or title like ? or title like ? or title like ? or title like ? or title like ?)");
                fv.add("%土豆%");
                fv.add("%黄瓜%");
                fv.add("%西红柿%");
                fv.add("%茭白%");
                fv.add("%毛豆%");
                fv.add("%心菜%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("早餐".equals(sv)) {
                p.append("classname = ?");
                fv.add("早餐");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("素食".equals(sv)) {
                p.append("classname = ?");
                fv.add("素菜");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("肉食".equals(sv)) {
                p.append("(title like ? or title like ?)");
                fv.add("%肉%");
                fv.add("%排骨%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else {
                p.append("title like ?");
                fv.add("%" + sv + "%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            }
        }

        // A separate clause used only when filterby is 时间; it starts its own where and ignores sv
        // and the other filters. An unrecognised paixu leaves it empty, so the count then covers
        // the whole table.
        StringBuilder strwhere = new StringBuilder();
        ArrayList<String> strparams = new ArrayList<String>();
        if ("时间".equals(filterby)) {
            if ("<5分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("1");
            } else if ("<10分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("2");
            } else if ("<15分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("3");
            } else if ("<30分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("4");
            } else if ("<60分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("5");
            } else if ("<90分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("6");
            } else if ("<2小时".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("7");
            } else if (">2小时".equals(paixu)) {
                strwhere.append(" where make_time_num >= ?");
                strparams.add("8");
            }
        }

        Cursor c = null;

        // Branch order sets precedence: a non-null rongshiClassName wins over n, and both win over
        // filterby and sv. Those two values are bound as LIKE patterns as given, so they match
        // substrings only if the caller includes % wildcards.
        if (rongshiClassName != null) {
            c = database.rawQuery("select count(1) c from recipe where scene like ? ", new String[] {
                rongshiClassName
            });
        } else if (n != null) {
            c = database.rawQuery("select count(1) c from recipe where tools like ? ", new String[] {
                n
            });
        } else if ("时间".equals(filterby)) {
            String s = "select count(1) c from recipe" + strwhere.toString();
            c = database.rawQuery(s,
                    strparams.toArray(new String[strparams.size()]));
        } else if ("口味".equals(filterby)) {
            c = database.rawQuery("select count(1) c from recipe where kouwei like ? ",
                    fv.toArray(new String[fv.size()]));
        } else {
            String s = "select count(1) c from recipe" + p.toString();
            c = database.rawQuery(s,
                    fv.toArray(new String[fv.size()]));
        }
        // A count query returns one row, so this reads its single value c.
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                t = c.getInt(c.getColumnIndex("c"));
            }
            c.close();
        }
        return to + t;
    }
    
    /**
     * Builds the same clause as countFilteredRecipes and returns page number page, 10 rows ordered
     * by orderby descending; an empty list when there is no database.
     */
    public List<DishInfo> searchRecipes(String n, String rongshiClassName, String filterby, String paixu, String sv,
            String maketime, String step,
            String kouwei, String gongyi, int page, String orderby) {
        List<DishInfo> recipes = new ArrayList<DishInfo>();
        if (database == null) {
            return recipes;
        }
        String[] ss = sv.trim().split(" ");
        ArrayList<String> fv = new ArrayList<String>();
        StringBuilder p = new StringBuilder();
        p.append(" where ");
        if (ss.length > 1) {
            for (int i = 0; i < ss.length; i++) {
                if (i == 0) {
                    p.append("title like ?");
                } else {
                    p.append(" and title like ?");
                }
                fv.add("%" + ss[i] + "%");
            }
            appendFilters(fv, p, maketime, step, kouwei, gongyi);
        } else {
            if ("快手菜".equals(sv)) {
                p.append("bclassname = ?");
                fv.add("菜谱大全");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
                if (maketime == null) {
                    p.append(" and make_time_num in(1,2)");
                }
                if (step == null) {
                    p.append(" and step <= 5");
                }
            } else if ("下饭菜".equals(sv)) {
                if (gongyi == null) {
                    p.append("gongyi in(?,?)");
                    fv.add("炒");
                    fv.add("烧");
                } else {
                    p.append("gongyi = ?");
                    fv.add(gongyi);
                }
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("应季时蔬".equals(sv)) {
                p.append("(title like ? or title like ? or title like ? or title like ? or title like ? or title like ?)");
                fv.add("%土豆%");
                fv.add("%黄瓜%");
                fv.add("%西红柿%");
                fv.add("%茭白%");
                fv.add("%毛豆%");
                fv.add("%心菜%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("早餐".equals(sv)) {
                p.append("classname = ?");
                fv.add("早餐");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("素食".equals(sv)) {
                p.append("classname = ?");
                fv.add("素菜");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else if ("肉食".equals(sv)) {
                p.append("(title like ? or title like ?)");
                fv.add("%肉%");
                fv.add("%排骨%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            } else {
                p.append("title like ?");
                fv.add("%" + sv + "%");
                appendFilters(fv, p, maketime, step, kouwei, gongyi);
            }
        }

        StringBuilder strwhere = new StringBuilder();
        ArrayList<String> strparams = new ArrayList<String>();
        if ("时间".equals(filterby)) {
            if ("<5分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("1");
            } else if ("<10分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("2");
            } else if ("<15分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("3");
            } else if ("<30分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("4");
            } else if ("<60分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("5");
            } else if ("<90分钟".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("6");
            } else if ("<2小时".equals(paixu)) {
                strwhere.append(" where make_time_num <= ?");
                strparams.add("7");
            } else if (">2小时".equals(paixu)) {
                strwhere.append(" where make_time_num >= ?");
                strparams.add("8");
            }
        }

        Cursor c = null;

        // Same precedence as the count, except that 口味 is tested before 时间; filterby can equal at
        // most one of them, so this order does not change which query runs.
        if (rongshiClassName != null) {
            String s = "select * from recipe where scene like ? order by " + orderby
                    + " desc limit " + (page - 1) * 10 + ","
                    + 10;
            c = database.rawQuery(s,
                    new String[] {
                        rongshiClassName
                    });
        } else if (n != null) {
            String s = "select * from recipe where tools like ? order by " + orderby
                    + " desc limit " + (page - 1) * 10 + ","
                    + 10;
            c = database.rawQuery(s,
                    new String[] {
                        n
                    });
        } else if ("口味".equals(filterby)) {
            String s = "select * from recipe where kouwei like ? order by " + orderby
                    + " desc limit " + (page - 1) * 10 + ","
                    + 10;
            c = database.rawQuery(s, fv.toArray(new String[fv.size()]));
        } else if ("时间".equals(filterby)) {
            String s = "select * from recipe" + strwhere.toString() + " order by " + orderby
                    + " desc limit " + (page - 1) * 10 + ","
                    + 10;
            c = database.rawQuery(s,
                    strparams.toArray(new String[strparams.size()]));
        } else {
            String s = "select * from recipe" + p.toString() + " order by "
                    + orderby + " desc limit " + (page - 1) * 10
                    + ","
                    + 10;
            c = database.rawQuery(s,
                    fv.toArray(new String[fv.size()]));
        }

        // Unlike the other list queries, rows here go through readDishListTyped.
        recipes.addAll(DishDbMapper.readDishListTyped(c));
        return recipes;
    }
    
    /**
     * Same query as the int overload, but the count comes back as a string; Java picks this one
     * when the argument's static type is ArrayList.
     */
    public String countRecipes(ArrayList<String> fv, StringBuilder p) {
        int t = 0;
        if (database == null) {
            return t + "";
        }
        String s = "select count(1) c from recipe" + p.toString();
        Cursor c = database.rawQuery(s, fv.toArray(new String[fv.size()]));
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                t = c.getInt(c.getColumnIndex("c"));
            }
            c.close();
        }
        return t + "";
    }
    
    /**
     * Unlike the List overload, it uses database without a null check, so it must only run once
     * the database has opened.
     */
    public List<DishInfo> queryRecipes(ArrayList<String> fv, StringBuilder p, String orderBy, int page) {
        String sql = "select * from recipe" + p.toString() + " order by "
                + orderBy + " desc limit " + (page - 1) * 10 + ","
                + 10;
        Cursor c = database.rawQuery(sql, fv.toArray(new String[fv.size()]));
        return DishDbMapper.readDishList(c);
    }
    
}
