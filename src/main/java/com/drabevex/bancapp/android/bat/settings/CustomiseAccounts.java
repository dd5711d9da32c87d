package com.drabevex.bancapp.android.bat.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.bat.touchlistview.TouchListView;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.ConfigMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

import java.util.List;

public class CustomiseAccounts extends AuthCheckerActivity implements TouchListView.DropListener {

  private IconicAdapter myAdapter;
  private List<BankAccount> mySortingList;

  @BindView(R.id.customiseAccts_lblHeader) TextView myLblHeader;
  @BindView(R.id.customiseAccts_btnSave) Button myBtnSave;
  @BindView(R.id.customiseAccts_lsvAccounts) TouchListView myLsvAccounts;

  @OnClick(R.id.customiseAccts_btnCancel)
  public void onCancelClick(Button btnCancel) {
    finish();
  }

  @OnClick(R.id.customiseAccts_btnSave)
  public void onSaveClick(Button btnSave) {
    BankAccountsMgr.getInstance().saveSortOrder(this, mySortingList);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setDrawerShown(false);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.customise_accounts);
    ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > settings accounts customize");

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);


    myLsvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankAccount acc = myAdapter.getItem(position);

        Intent i = new Intent(CustomiseAccounts.this, CustomiseOneAccount.class);
        i.putExtra("ACCOUNT_NUMBER", acc.getAccountNum());
        startActivity(i);

      }
    });


  }

  @Override
  protected void onUserInit() {
    mySortingList = BankAccountsMgr.getInstance().getAccounts();

    boolean reorderingEnabled = ConfigMgr.getBooleanProperty("feature.reorderAccounts", false);

    myAdapter = new IconicAdapter(mySortingList, reorderingEnabled);
    myLsvAccounts.setAdapter(myAdapter);

    if (reorderingEnabled) {
      myLsvAccounts.setDropListener(this);
    } else {
      myBtnSave.setVisibility(View.GONE);
      myLsvAccounts.setDraggable(false);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (menu.findItem(R.id.menuitem_customise_accounts) != null) {
      menu.findItem(R.id.menuitem_customise_accounts).setVisible(false);
    }
    return super.onPrepareOptionsMenu(menu);
  }


  // Returns to the main screen
  public void onCancel(View v) {
    startActivity(new Intent(this, MainActivity.class));
  }

  /**
   * This method moves an account to a new position in the list so the user
   * can order them.
   *
   * @param from
   * @param to
   */
  @Override
  public void drop(int from, int to) {
    // Remove the dragged item
    BankAccount item = mySortingList.remove(from);

    // Insert at the correct place
    mySortingList.add(to, item);

    // Force an update
    myLsvAccounts.setAdapter(myAdapter);
  }

  /**
   * An adapter listing the customer accounts.
   *
   */
  private class IconicAdapter extends ArrayAdapter<BankAccount> {
    private final boolean myCanReorder;

    /**
     * Constructor
     *
     * @param accounts
     * @param canReorder
     */
    IconicAdapter(List<BankAccount> accounts, boolean canReorder) {
      super(CustomiseAccounts.this, R.layout.row, accounts);
      myCanReorder = canReorder;
    }

    /**
     * This overrides the method from the controller
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        // inflate the row
        convertView = getLayoutInflater().inflate(R.layout.row, parent, false);

        // save the structure into the view so we can reuse without searching
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        // Hide the grabber if the feature is turned off
        if (!myCanReorder) {
          holder.imgGrabber.setVisibility(View.GONE);
        }
      }

      // Initialise the view
      ViewHolder holder = (ViewHolder) convertView.getTag();

      // Put the text in the fields
      BankAccount account = getItem(position);
      holder.lblLabel.setText(account.getLabel());
      holder.lblAccountNumber.setText(account.getAccountNum());

      // return the row back to the caller
      return convertView;
    }
  }

  /**
   * Holds the view fields and keeps it in cache, so can just get the handle
   * again without searching in the structure.
   */
  static class ViewHolder {

    @BindView(R.id.customiseAccountItem_lblLabel) TextView lblLabel;
    @BindView(R.id.customiseAccountItem_lblNumber) TextView lblAccountNumber;
    @BindView(R.id.customiseAccountItem_imgGrabber) ImageView imgGrabber;

    public ViewHolder(View convertView) {
      ButterKnife.bind(this, convertView);
    }
  }
}
