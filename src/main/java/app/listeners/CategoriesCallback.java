package app.listeners;

import app.models.Category;

import java.util.ArrayList;

/**
 * Receives the categories of one page request.
 */
public interface CategoriesCallback {

    void onStart();

    void onEnd(String success, String status, String message, ArrayList<Category> categories);
}
