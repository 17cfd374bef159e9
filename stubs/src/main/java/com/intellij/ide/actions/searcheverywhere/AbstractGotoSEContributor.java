// Stand-in for the IDE platform's goto contributors base: only the members this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnAction;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

// Java, like its interface. Nothing is indexed on this side, so it finds nothing itself.
public abstract class AbstractGotoSEContributor implements SearchEverywhereContributor<Object> {
  private final String groupName;
  private final int sortWeight;

  protected AbstractGotoSEContributor(String groupName, int sortWeight) {
    this.groupName = groupName;
    this.sortWeight = sortWeight;
  }

  @Override public String getSearchProviderId() { return getClass().getSimpleName(); }
  @Override public String getGroupName() { return groupName; }
  @Override public int getSortWeight() { return sortWeight; }
  @Override public boolean showInFindResults() { return true; }
  @Override public boolean isShownInSeparateTab() { return true; }
  @Override public List<AnAction> getActions(Runnable onChanged) { return new ArrayList<>(List.of(new SearchEverywhereToggleAction(onChanged))); }
  @Override public void fetchElements(String pattern, Predicate<? super Object> consumer) { }
  @Override public boolean processSelectedItem(Object selected, int modifiers, String searchText) { return false; }
  @Override public void dispose() { }
}
