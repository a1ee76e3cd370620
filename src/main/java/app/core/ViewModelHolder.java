package app.core;

import java.util.HashMap;

/** A view model's tagged objects, such as its saved-state controller. */
public class ViewModelHolder {
    public HashMap<String, Object> map;
}
