/*
 * Wraps the SQLite dictionary opened through DBAdapter and answers every query the screens need:
 * paged word lists, favorites, history, prefix search, single lookups, user additions and
 * deletions, and random quiz picks. Favorites and history tables hold only word ids, so their
 * lists are turned back into full Word objects through getWordById. The constructor opens the
 * database once, and nothing here closes it.
 */
package com.garrorex.testlugat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

public class DBManager {

    static final String TABLE_DICTONARY = "tblDictionary";
    static final String TABLE_FAVS = "tblFav";
    static final String TABLE_HISTORY = "tblHistory";

    static final String COL_WORD = "Word";
    static final String COL_ID = "Id";
    static final String COL_MEANING = "Meaning";
    private static final String COL_WORD_ID = "word_id";

    static final String COL_IS_USER = "is_user_added";
    private DBAdapter adapter;

    /**
     * Page size for the paged queries; the limit string is "offset,count", so start 25 returns the
     * 26th to 50th rows.
     */
    static int LIMIT = 25;
    public DBManager(Context context) {
        adapter = new DBAdapter(context);
        adapter.openDataBase();
    }

    ArrayList<Word> getWords(int start){
        Cursor cr=adapter.db.query(TABLE_DICTONARY,null,null,null,null,null,null,start+","+LIMIT);
        return listFromCursor(cr);
    }

    /**
     * Reads every remaining row into a Word and closes the cursor, so callers must not reuse it;
     * an empty cursor yields an empty list. is_user_added counts as true only when it equals 1.
     */
    ArrayList<Word> listFromCursor(Cursor cr){
        ArrayList<Word> datas=new ArrayList<>();

        while(cr.moveToNext()) {
            Word tmp = new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER))==1);
            datas.add(tmp);
        }
        cr.close();
        return datas;
    }

    /**
     * Favorites keep the word id in their Id column, history keeps it in word_id and is read
     * newest first by descending row Id. Each id costs one more query, and an id with no
     * dictionary row adds a null entry.
     */
    ArrayList<Word> getWords(boolean isHistory,int start){
        String col=COL_ID,table=TABLE_FAVS,order=null;

        if(isHistory){
            col=COL_WORD_ID;
            table=TABLE_HISTORY;
            order=COL_ID+" desc";
        }

        Cursor cursor= adapter.db.query(table,null,null,null,null,null,order,start+","+LIMIT);

        ArrayList<Word> words=new ArrayList<>();
        while (cursor.moveToNext()){
            words.add(getWordById(cursor.getInt(cursor.getColumnIndex(col))));
        }
        cursor.close();
        return words;
    }

    ArrayList<Word> getSearchResult(String title){
        String lang="lower("+COL_WORD+")";
        // MainActivity sets this flag when the query starts with a character above 'z', so such
        // queries match the Meaning column instead of the lower-cased Word.
        if(MainActivity.isSecond) lang=COL_MEANING;

        // The trailing % makes a prefix match, e.g. "ap" finds "apple" but not "grape"; no limit
        // applies.
        return listFromCursor(adapter.db.query(TABLE_DICTONARY,null,lang+" like ?"
                ,new String[]{title+"%"},null,null,null,null));
    }

    /**
     * Returns null when no row has this id.
     */
    Word getWordById(int id){
        Cursor cr=adapter.db.query(TABLE_DICTONARY,null,COL_ID+"=?",new String[]{""+id},null,null,null);

        Word tmp=null;
        if(cr.moveToNext()){
            tmp=new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER))==1);
        }
        cr.close();
        return tmp;
    }

    long addNewWord(Word word){
        ContentValues cv=new ContentValues();
        cv.put(COL_WORD,word.getWord());
        cv.put(COL_MEANING,word.getMeaning());
        // This flag is what lets the detail screen offer deletion.
        cv.put(COL_IS_USER,1);

        // Returns the new row id, or -1 when the insert fails.
        return adapter.db.insert(TABLE_DICTONARY,null,cv);
    }

    /**
     * History and favorite rows go first, so neither list keeps an id that no longer resolves.
     */
    void removeWord(int id){
        removeFrom(id,true);
        removeFrom(id,false);

        adapter.db.delete(TABLE_DICTONARY,COL_ID+"=?",new String[]{""+id});
    }

    void addTo(int id,boolean isHistory)
    {
        manageHistoryFavs(isHistory,true,id);
    }

    void removeFrom(int id,boolean isHistory){
        manageHistoryFavs(isHistory,false,id);
    }

    /**
     * Adding always inserts a fresh row, so repeated adds leave duplicates; removing deletes every
     * row with that id.
     */
    private void manageHistoryFavs(boolean isHistory, boolean isAdd, int id) {
        String table=TABLE_HISTORY,col=COL_WORD_ID;
        if(!isHistory){
            table=TABLE_FAVS;
            col=COL_ID;
        }

        if(isAdd) {
            ContentValues cv = new ContentValues();
            cv.put(col, id);

            adapter.db.insert(table, null, cv);
        }else{
            adapter.db.delete(table,col+"=?",new String[]{""+id});
        }
    }

    boolean checkFav(int id){
        Cursor cursor=adapter.db.query(TABLE_FAVS,null,COL_ID+"=?",new String[]{""+id},null,null,null);

        boolean isFav=cursor.moveToNext();
        cursor.close();
        return isFav;
    }

    void clearTable(boolean isHistory){
        String table=TABLE_FAVS;
        if(isHistory) table=TABLE_HISTORY;

        adapter.db.delete(table,null,null);
    }

    /**
     * Returns 0 to bound minus 1; Random.nextInt throws when bound is zero or negative, as with an
     * empty table.
     */
    int getRandomNumber(int bound){
        Random r = new Random();
        return r.nextInt(bound);
    }

    int getDictonarySize(){
        Cursor cursor = adapter.db.query(TABLE_DICTONARY, new String[]{COL_ID}, null, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    ArrayList getQuizQuestion(){
        ArrayList question=new ArrayList();

        int num=getRandomNumber(getDictonarySize());

        // num is a row position, not an id: ids start at 1 and leave gaps where words were deleted.
        Word w=getWords(num).get(0);
        question.add(w);

        for (int i=0;i<3;i++){
            int tmpn=getRandomNumber(getDictonarySize());
            if(tmpn==num){
                tmpn=getRandomNumber(getDictonarySize());
            }
            question.add(getWords(tmpn).get(0));
        }

        return question;
    }

    ArrayList<Word> getQuiz(){
        // random() ordering with limit 4 gives four distinct random rows, or fewer if the table is
        // smaller.
        Cursor cr=adapter.db.query(TABLE_DICTONARY,null,null,null,null,null,"random()","4");
        return listFromCursor(cr);
    }
}
