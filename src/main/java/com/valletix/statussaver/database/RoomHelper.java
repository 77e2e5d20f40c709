package com.valletix.statussaver.database;

import android.content.Context;

import androidx.room.Room;

import com.valletix.statussaver.interfaces.TaskCompleted;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.List;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every favourites query on one background thread and calls TaskSuccessful on that thread,
 * so callers that touch views must post to the UI thread themselves.
 */
public class RoomHelper {
    private static RoomHelper instance;
    /**
     * One thread runs the queries in the order they were submitted, so a read submitted after an
     * insert sees that insert.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private FavoriteDatabase database;

    private RoomHelper() {
    }

    public static synchronized RoomHelper getInstance() {
        if (instance == null)
            instance = new RoomHelper();
        return instance;
    }

    /**
     * Called once by the Application class; the database is built from the application context.
     */
    public void init(Context context) {
        // Room refuses queries on the main thread by default, which is why every DAO call below
        // goes through the executor.
        database = Room.databaseBuilder(context.getApplicationContext(), FavoriteDatabase.class, "favorites.db").build();
    }

    public void insertFavorite(Context context, final FavoriteEntity favoriteEntity, final TaskCompleted taskCompleted) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    database.favoriteDao().insert(favoriteEntity);
                    // The callback runs only after a successful insert. On an exception it is
                    // never called, and a toast is shown instead.
                    taskCompleted.TaskSuccessful(null);
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    public void deleteFavoriteByPath(Context context, final String path, final TaskCompleted taskCompleted) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deleting a path that is not stored removes nothing and still reports
                    // success.
                    database.favoriteDao().deleteByPath(path);
                    taskCompleted.TaskSuccessful(null);
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    /**
     * The callback gets the row, or null when the path is not a favourite.
     */
    public void getFavoriteByPath(final String path, final TaskCompleted taskCompleted) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    taskCompleted.TaskSuccessful(database.favoriteDao().getByPath(path));
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }

    /**
     * The callback gets a List of every row.
     */
    public void getFavorites(Context context, final TaskCompleted taskCompleted) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The rows are copied into the app's List so callers can use where and
                    // firstOrDefault on the result.
                    List<FavoriteEntity> favorites = new List<>();
                    favorites.addAll(database.favoriteDao().getAll());
                    taskCompleted.TaskSuccessful(favorites);
                } catch (Exception e) {
                    Helper.getInstance().makeErrorToast(e);
                }
            }
        });
    }
}
