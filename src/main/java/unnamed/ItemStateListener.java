package unnamed;

public interface ItemStateListener {

    /**
     * Called after a ChoiceField selected another option.
     */
    void onItemSelected(int index);
}
