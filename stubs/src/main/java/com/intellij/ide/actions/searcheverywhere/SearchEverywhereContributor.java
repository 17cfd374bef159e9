// Stand-in for the IDE platform's Search Everywhere contributor: only the members this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import java.util.List;
import java.util.function.Predicate;

// Java: callers read these getters as properties and override them as functions.
public interface SearchEverywhereContributor<Item> extends Disposable {
  ExtensionPointName<SearchEverywhereContributorFactory<?>> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereContributor");
  String getSearchProviderId();
  String getGroupName();
  int getSortWeight();
  boolean showInFindResults();
  boolean isShownInSeparateTab();
  List<AnAction> getActions(Runnable onChanged);
  /** Gives the items found to the consumer until it answers false. */
  void fetchElements(String pattern, Predicate<? super Item> consumer);
  /** True closes the popup. */
  boolean processSelectedItem(Item selected, int modifiers, String searchText);
}
