/*
 * Binds the views of the fragment_notification layout to typed, final fields, so callers can reach
 * each row's container, sound icon, switch and labels without doing their own ID lookups. The
 * static inflate methods build the view tree from R.layout.fragment_notification and pass its root
 * to bind. bind looks up every required child by ID in a fixed name order and stops at the first
 * one it cannot find. When all lookups succeed, bind passes the views by position to the private
 * constructor, which stores them, and getRoot then returns the ScrollView at the top of the tree.
 * A missing ID ends in a NullPointerException that names it, so callers never receive a partly
 * filled binding.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;

public final class FragmentNotificationBinding implements ViewBinding {
  /**
   * The top of the inflated tree. It is kept private and exposed only through getRoot. bind gets
   * it by casting the view it was given, so the layout's outermost element must be a ScrollView;
   * otherwise the cast fails, and it fails only after every child lookup has already succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Starts a three-view group: a container LinearLayout, a sound ImageView and a TextView. Unlike
   * most rows here, this group has no NotAvailable label and no SwitchMaterial. Macro and Pattern
   * have the same reduced shape, so per-row handling that reads a switch or a NotAvailable label
   * has no field to use for these three.
   */
  @NonNull
  public final LinearLayout AutomatedSignalNotificationLinearLayout;

  /**
   * Filled from R.id.AutomatedSignalNotificationSoundImageView. The layout must declare that ID on
   * an ImageView or a subclass of it. The assignment in bind casts the view it finds, so a view of
   * another type raises ClassCastException there instead of taking the missing-view path.
   */
  @NonNull
  public final ImageView AutomatedSignalNotificationSoundImageView;

  /**
   * The last field of the AutomatedSignal group. Like every public field, it is final and assigned
   * once, so a caller cannot replace it with another view after binding; it can only change the
   * properties of the view it already holds.
   */
  @NonNull
  public final TextView AutomatedSignalNotificationTextView;

  /**
   * Opens the first five-view group: container, NotAvailable label, sound icon, switch and main
   * text. The same five suffixes repeat for Bruciatura, CloseOperation, Engulfing,
   * EngulfingSfondamentoSupporto, GrowingOverAverage, MancatoSfondamento, MinProfitReached,
   * PartialCloseOperation, SfondamentoPoc, SuperamentoLimite, the three TestaSpalle groups and
   * ToccatoPoc. A new row of this shape therefore needs five fields, five parameters, five
   * assignments and five lookups.
   */
  @NonNull
  public final LinearLayout BollingerNotificationLinearLayout;

  /**
   * Typed as a plain TextView. The binding only stores the reference and sets nothing on any view,
   * so the visibility and text of this label are left entirely to whoever holds the binding.
   */
  @NonNull
  public final TextView BollingerNotificationNotAvailable;

  /**
   * The sound icon of the Bollinger row. It is an ImageView with no listener attached here, so any
   * click handling or image swap must be set up by the caller after bind returns.
   */
  @NonNull
  public final ImageView BollingerNotificationSoundImageView;

  /**
   * A SwitchMaterial from the Material Components library. bind stores it as found and does not
   * read or change its checked state, so the switch keeps whatever state inflation gave it until
   * the caller sets one.
   */
  @NonNull
  public final SwitchMaterial BollingerNotificationSwitch;

  /**
   * The main text of the Bollinger row and the fifth member of its group. It is looked up last
   * within the group because "TextView" sorts after "Switch", and the same order holds in the
   * parameters, the assignments and bind.
   */
  @NonNull
  public final TextView BollingerNotificationTextView;

  /**
   * The Bruciatura row, with the same five-view shape as Bollinger. Its container is a
   * LinearLayout field, so the layout must use a LinearLayout or a subclass of it for this ID,
   * even though nothing in this class calls any LinearLayout-specific method on it.
   */
  @NonNull
  public final LinearLayout BruciaturaNotificationLinearLayout;

  @NonNull
  public final TextView BruciaturaNotificationNotAvailable;

  @NonNull
  public final ImageView BruciaturaNotificationSoundImageView;

  /**
   * The SwitchMaterial of the Bruciatura row. A plain Switch or a SwitchCompat carrying this ID in
   * the layout would fail the cast in bind, because neither of those is a SwitchMaterial.
   */
  @NonNull
  public final SwitchMaterial BruciaturaNotificationSwitch;

  @NonNull
  public final TextView BruciaturaNotificationTextView;

  /**
   * A standalone TextView with no container or switch beside it.
   * CompletionPatternNotificationTextView, OpenOperationAverageNotificationTextView,
   * ResistenceNotificationTextView, VolumiNotificationTitleTextView and
   * notificationOperativitaTitleTextView are the other single views of this kind. It sits between
   * the Bruciatura and CloseOperation fields only because of name order.
   */
  @NonNull
  public final TextView CapitaleTitleTextView;

  /**
   * The CloseOperation row, a full five-view group. "CloseOperation" sorts before
   * "CompletionPattern" because 'l' comes before 'o', which is why this group precedes that
   * standalone label in every list.
   */
  @NonNull
  public final LinearLayout CloseOperationNotificationLinearLayout;

  @NonNull
  public final TextView CloseOperationNotificationNotAvailable;

  @NonNull
  public final ImageView CloseOperationNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial CloseOperationNotificationSwitch;

  @NonNull
  public final TextView CloseOperationNotificationTextView;

  /**
   * A standalone label placed between the CloseOperation and Engulfing groups by name order. It
   * has no sound icon or switch field, so the layout needs only this one ID for it.
   */
  @NonNull
  public final TextView CompletionPatternNotificationTextView;

  /**
   * The Engulfing row. It has its own five IDs, separate from the EngulfingSfondamentoSupporto row
   * that follows. Renaming either row's IDs in the layout requires renaming the matching fields
   * here, or bind will stop at the first old name it cannot find.
   */
  @NonNull
  public final LinearLayout EngulfingNotificationLinearLayout;

  @NonNull
  public final TextView EngulfingNotificationNotAvailable;

  @NonNull
  public final ImageView EngulfingNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial EngulfingNotificationSwitch;

  @NonNull
  public final TextView EngulfingNotificationTextView;

  /**
   * The EngulfingSfondamentoSupporto row. It comes after the plain Engulfing row because
   * "EngulfingNotification" sorts before "EngulfingSfondamento" ('N' before 'S'). The five-field
   * pattern is the same as in every full row.
   */
  @NonNull
  public final LinearLayout EngulfingSfondamentoSupportoNotificationLinearLayout;

  @NonNull
  public final TextView EngulfingSfondamentoSupportoNotificationNotAvailable;

  @NonNull
  public final ImageView EngulfingSfondamentoSupportoNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial EngulfingSfondamentoSupportoNotificationSwitch;

  @NonNull
  public final TextView EngulfingSfondamentoSupportoNotificationTextView;

  /**
   * The GrowingOverAverage row, a full five-view group. Its fields follow the same suffix order as
   * the others, so its constructor parameters line up with the lookups in bind without any special
   * case.
   */
  @NonNull
  public final LinearLayout GrowingOverAverageNotificationLinearLayout;

  @NonNull
  public final TextView GrowingOverAverageNotificationNotAvailable;

  @NonNull
  public final ImageView GrowingOverAverageNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial GrowingOverAverageNotificationSwitch;

  @NonNull
  public final TextView GrowingOverAverageNotificationTextView;

  /**
   * The Macro row, the second of the three reduced groups. It has only a container, a sound icon
   * and a text, and no NotAvailable label or switch.
   */
  @NonNull
  public final LinearLayout MacroNotificationLinearLayout;

  @NonNull
  public final ImageView MacroNotificationSoundImageView;

  @NonNull
  public final TextView MacroNotificationTextView;

  /**
   * The MancatoSfondamento row, a full five-view group. It sorts after Macro because "Mac" comes
   * before "Man" ('c' before 'n').
   */
  @NonNull
  public final LinearLayout MancatoSfondamentoNotificationLinearLayout;

  @NonNull
  public final TextView MancatoSfondamentoNotificationNotAvailable;

  @NonNull
  public final ImageView MancatoSfondamentoNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial MancatoSfondamentoNotificationSwitch;

  @NonNull
  public final TextView MancatoSfondamentoNotificationTextView;

  /**
   * The MinProfitReached row, a full five-view group. It is checked in bind right after
   * MancatoSfondamento, because "Man" comes before "Min" ('a' before 'i').
   */
  @NonNull
  public final LinearLayout MinProfitReachedNotificationLinearLayout;

  @NonNull
  public final TextView MinProfitReachedNotificationNotAvailable;

  @NonNull
  public final ImageView MinProfitReachedNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial MinProfitReachedNotificationSwitch;

  @NonNull
  public final TextView MinProfitReachedNotificationTextView;

  /**
   * A standalone TextView. It comes before the OpenOperation row's fields because
   * "OpenOperationAverage" sorts before "OpenOperationNotification" ('A' before 'N').
   */
  @NonNull
  public final TextView OpenOperationAverageNotificationTextView;

  /**
   * Starts a four-view group: a container, a NotAvailable label, a sound icon and a switch. It has
   * no OpenOperationNotificationTextView. It is the only row with this shape, so code that treats
   * all switch rows alike must not expect a main text field here.
   */
  @NonNull
  public final LinearLayout OpenOperationNotificationLinearLayout;

  @NonNull
  public final TextView OpenOperationNotificationNotAvailable;

  @NonNull
  public final ImageView OpenOperationNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial OpenOperationNotificationSwitch;

  /**
   * The PartialCloseOperation row, a full five-view group. It precedes Pattern because "Par" sorts
   * before "Pat".
   */
  @NonNull
  public final LinearLayout PartialCloseOperationNotificationLinearLayout;

  @NonNull
  public final TextView PartialCloseOperationNotificationNotAvailable;

  @NonNull
  public final ImageView PartialCloseOperationNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial PartialCloseOperationNotificationSwitch;

  @NonNull
  public final TextView PartialCloseOperationNotificationTextView;

  /**
   * The Pattern row, the last of the three reduced groups. It has a container, a sound icon and a
   * text, and no switch or NotAvailable label.
   */
  @NonNull
  public final LinearLayout PatternNotificationLinearLayout;

  @NonNull
  public final ImageView PatternNotificationSoundImageView;

  @NonNull
  public final TextView PatternNotificationTextView;

  /**
   * A standalone TextView. It is the only view whose name starts with "Resistence", so it forms no
   * group, and bind checks it between the Pattern and SfondamentoPoc lookups.
   */
  @NonNull
  public final TextView ResistenceNotificationTextView;

  /**
   * The SfondamentoPoc row, a full five-view group. Its IDs are distinct from those of ToccatoPoc,
   * which also ends in "Poc". The two rows are bound independently, and a problem in one does not
   * affect how the other is found.
   */
  @NonNull
  public final LinearLayout SfondamentoPocNotificationLinearLayout;

  @NonNull
  public final TextView SfondamentoPocNotificationNotAvailable;

  @NonNull
  public final ImageView SfondamentoPocNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial SfondamentoPocNotificationSwitch;

  @NonNull
  public final TextView SfondamentoPocNotificationTextView;

  /**
   * The SuperamentoLimite row, a full five-view group. It comes just before the three TestaSpalle
   * rows because "Su" sorts before "Te".
   */
  @NonNull
  public final LinearLayout SuperamentoLimiteNotificationLinearLayout;

  @NonNull
  public final TextView SuperamentoLimiteNotificationNotAvailable;

  @NonNull
  public final ImageView SuperamentoLimiteNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial SuperamentoLimiteNotificationSwitch;

  @NonNull
  public final TextView SuperamentoLimiteNotificationTextView;

  /**
   * The first of three TestaSpalle rows: ConLimite, DopoPrimoTentativo and SfondamentoNeckLine, in
   * that name order. Each is a full five-view group with its own IDs, so one row can be removed
   * from the layout only if its five fields go as well.
   */
  @NonNull
  public final LinearLayout TestaSpalleConLimiteNotificationLinearLayout;

  @NonNull
  public final TextView TestaSpalleConLimiteNotificationNotAvailable;

  @NonNull
  public final ImageView TestaSpalleConLimiteNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial TestaSpalleConLimiteNotificationSwitch;

  @NonNull
  public final TextView TestaSpalleConLimiteNotificationTextView;

  /**
   * The TestaSpalleDopoPrimoTentativo row, a full five-view group. It shares the prefix with its
   * two neighbours but no views. Its switch and labels are separate objects from theirs.
   */
  @NonNull
  public final LinearLayout TestaSpalleDopoPrimoTentativoNotificationLinearLayout;

  @NonNull
  public final TextView TestaSpalleDopoPrimoTentativoNotificationNotAvailable;

  @NonNull
  public final ImageView TestaSpalleDopoPrimoTentativoNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial TestaSpalleDopoPrimoTentativoNotificationSwitch;

  @NonNull
  public final TextView TestaSpalleDopoPrimoTentativoNotificationTextView;

  /**
   * The TestaSpalleSfondamentoNeckLine row, the last of the TestaSpalle groups. Its name has the
   * longest suffix, but sorting depends only on the first differing letter ('S' after 'D').
   */
  @NonNull
  public final LinearLayout TestaSpalleSfondamentoNeckLineNotificationLinearLayout;

  @NonNull
  public final TextView TestaSpalleSfondamentoNeckLineNotificationNotAvailable;

  @NonNull
  public final ImageView TestaSpalleSfondamentoNeckLineNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial TestaSpalleSfondamentoNeckLineNotificationSwitch;

  @NonNull
  public final TextView TestaSpalleSfondamentoNeckLineNotificationTextView;

  /**
   * The ToccatoPoc row, the last full five-view group. After it come only the two standalone title
   * TextViews.
   */
  @NonNull
  public final LinearLayout ToccatoPocNotificationLinearLayout;

  @NonNull
  public final TextView ToccatoPocNotificationNotAvailable;

  @NonNull
  public final ImageView ToccatoPocNotificationSoundImageView;

  @NonNull
  public final SwitchMaterial ToccatoPocNotificationSwitch;

  @NonNull
  public final TextView ToccatoPocNotificationTextView;

  /**
   * A standalone TextView. It is the last uppercase-named field, placed after ToccatoPoc because
   * 'V' sorts after 'T'.
   */
  @NonNull
  public final TextView VolumiNotificationTitleTextView;

  /**
   * The only field whose name starts with a lowercase letter. It comes last because the fields are
   * ordered by name with uppercase letters sorting before lowercase, and the parameters,
   * assignments and lookups use the same order.
   */
  @NonNull
  public final TextView notificationOperativitaTitleTextView;

  /**
   * Private, so that only bind can build the binding, and only after confirming that every lookup
   * returned a view. The parameters are positional and many share the type TextView or ImageView,
   * so the call in bind would still compile if two arguments of the same type were swapped.
   * Keeping both lists in the same name order is what ties each field to the view with the
   * matching ID.
   */
  private FragmentNotificationBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout AutomatedSignalNotificationLinearLayout,
      @NonNull ImageView AutomatedSignalNotificationSoundImageView,
      @NonNull TextView AutomatedSignalNotificationTextView,
      @NonNull LinearLayout BollingerNotificationLinearLayout,
      @NonNull TextView BollingerNotificationNotAvailable,
      @NonNull ImageView BollingerNotificationSoundImageView,
      @NonNull SwitchMaterial BollingerNotificationSwitch,
      @NonNull TextView BollingerNotificationTextView,
      @NonNull LinearLayout BruciaturaNotificationLinearLayout,
      @NonNull TextView BruciaturaNotificationNotAvailable,
      @NonNull ImageView BruciaturaNotificationSoundImageView,
      @NonNull SwitchMaterial BruciaturaNotificationSwitch,
      @NonNull TextView BruciaturaNotificationTextView, @NonNull TextView CapitaleTitleTextView,
      @NonNull LinearLayout CloseOperationNotificationLinearLayout,
      @NonNull TextView CloseOperationNotificationNotAvailable,
      @NonNull ImageView CloseOperationNotificationSoundImageView,
      @NonNull SwitchMaterial CloseOperationNotificationSwitch,
      @NonNull TextView CloseOperationNotificationTextView,
      @NonNull TextView CompletionPatternNotificationTextView,
      @NonNull LinearLayout EngulfingNotificationLinearLayout,
      @NonNull TextView EngulfingNotificationNotAvailable,
      @NonNull ImageView EngulfingNotificationSoundImageView,
      @NonNull SwitchMaterial EngulfingNotificationSwitch,
      @NonNull TextView EngulfingNotificationTextView,
      @NonNull LinearLayout EngulfingSfondamentoSupportoNotificationLinearLayout,
      @NonNull TextView EngulfingSfondamentoSupportoNotificationNotAvailable,
      @NonNull ImageView EngulfingSfondamentoSupportoNotificationSoundImageView,
      @NonNull SwitchMaterial EngulfingSfondamentoSupportoNotificationSwitch,
      @NonNull TextView EngulfingSfondamentoSupportoNotificationTextView,
      @NonNull LinearLayout GrowingOverAverageNotificationLinearLayout,
      @NonNull TextView GrowingOverAverageNotificationNotAvailable,
      @NonNull ImageView GrowingOverAverageNotificationSoundImageView,
      @NonNull SwitchMaterial GrowingOverAverageNotificationSwitch,
      @NonNull TextView GrowingOverAverageNotificationTextView,
      @NonNull LinearLayout MacroNotificationLinearLayout,
      @NonNull ImageView MacroNotificationSoundImageView,
      @NonNull TextView MacroNotificationTextView,
      @NonNull LinearLayout MancatoSfondamentoNotificationLinearLayout,
      @NonNull TextView MancatoSfondamentoNotificationNotAvailable,
      @NonNull ImageView MancatoSfondamentoNotificationSoundImageView,
      @NonNull SwitchMaterial MancatoSfondamentoNotificationSwitch,
      @NonNull TextView MancatoSfondamentoNotificationTextView,
      @NonNull LinearLayout MinProfitReachedNotificationLinearLayout,
      @NonNull TextView MinProfitReachedNotificationNotAvailable,
      @NonNull ImageView MinProfitReachedNotificationSoundImageView,
      @NonNull SwitchMaterial MinProfitReachedNotificationSwitch,
      @NonNull TextView MinProfitReachedNotificationTextView,
      @NonNull TextView OpenOperationAverageNotificationTextView,
      @NonNull LinearLayout OpenOperationNotificationLinearLayout,
      @NonNull TextView OpenOperationNotificationNotAvailable,
      @NonNull ImageView OpenOperationNotificationSoundImageView,
      @NonNull SwitchMaterial OpenOperationNotificationSwitch,
      @NonNull LinearLayout PartialCloseOperationNotificationLinearLayout,
      @NonNull TextView PartialCloseOperationNotificationNotAvailable,
      @NonNull ImageView PartialCloseOperationNotificationSoundImageView,
      @NonNull SwitchMaterial PartialCloseOperationNotificationSwitch,
      @NonNull TextView PartialCloseOperationNotificationTextView,
      @NonNull LinearLayout PatternNotificationLinearLayout,
      @NonNull ImageView PatternNotificationSoundImageView,
      @NonNull TextView PatternNotificationTextView,
      @NonNull TextView ResistenceNotificationTextView,
      @NonNull LinearLayout SfondamentoPocNotificationLinearLayout,
      @NonNull TextView SfondamentoPocNotificationNotAvailable,
      @NonNull ImageView SfondamentoPocNotificationSoundImageView,
      @NonNull SwitchMaterial SfondamentoPocNotificationSwitch,
      @NonNull TextView SfondamentoPocNotificationTextView,
      @NonNull LinearLayout SuperamentoLimiteNotificationLinearLayout,
      @NonNull TextView SuperamentoLimiteNotificationNotAvailable,
      @NonNull ImageView SuperamentoLimiteNotificationSoundImageView,
      @NonNull SwitchMaterial SuperamentoLimiteNotificationSwitch,
      @NonNull TextView SuperamentoLimiteNotificationTextView,
      @NonNull LinearLayout TestaSpalleConLimiteNotificationLinearLayout,
      @NonNull TextView TestaSpalleConLimiteNotificationNotAvailable,
      @NonNull ImageView TestaSpalleConLimiteNotificationSoundImageView,
      @NonNull SwitchMaterial TestaSpalleConLimiteNotificationSwitch,
      @NonNull TextView TestaSpalleConLimiteNotificationTextView,
      @NonNull LinearLayout TestaSpalleDopoPrimoTentativoNotificationLinearLayout,
      @NonNull TextView TestaSpalleDopoPrimoTentativoNotificationNotAvailable,
      @NonNull ImageView TestaSpalleDopoPrimoTentativoNotificationSoundImageView,
      @NonNull SwitchMaterial TestaSpalleDopoPrimoTentativoNotificationSwitch,
      @NonNull TextView TestaSpalleDopoPrimoTentativoNotificationTextView,
      @NonNull LinearLayout TestaSpalleSfondamentoNeckLineNotificationLinearLayout,
      @NonNull TextView TestaSpalleSfondamentoNeckLineNotificationNotAvailable,
      @NonNull ImageView TestaSpalleSfondamentoNeckLineNotificationSoundImageView,
      @NonNull SwitchMaterial TestaSpalleSfondamentoNeckLineNotificationSwitch,
      @NonNull TextView TestaSpalleSfondamentoNeckLineNotificationTextView,
      @NonNull LinearLayout ToccatoPocNotificationLinearLayout,
      @NonNull TextView ToccatoPocNotificationNotAvailable,
      @NonNull ImageView ToccatoPocNotificationSoundImageView,
      @NonNull SwitchMaterial ToccatoPocNotificationSwitch,
      @NonNull TextView ToccatoPocNotificationTextView,
      @NonNull TextView VolumiNotificationTitleTextView,
      @NonNull TextView notificationOperativitaTitleTextView) {
    // Plain reference stores with no checks of their own. The non-null guarantee comes from bind,
    // which has already rejected any missing view before calling this constructor.
    this.rootView = rootView;
    this.AutomatedSignalNotificationLinearLayout = AutomatedSignalNotificationLinearLayout;
    this.AutomatedSignalNotificationSoundImageView = AutomatedSignalNotificationSoundImageView;
    this.AutomatedSignalNotificationTextView = AutomatedSignalNotificationTextView;
    this.BollingerNotificationLinearLayout = BollingerNotificationLinearLayout;
    this.BollingerNotificationNotAvailable = BollingerNotificationNotAvailable;
    this.BollingerNotificationSoundImageView = BollingerNotificationSoundImageView;
    this.BollingerNotificationSwitch = BollingerNotificationSwitch;
    this.BollingerNotificationTextView = BollingerNotificationTextView;
    this.BruciaturaNotificationLinearLayout = BruciaturaNotificationLinearLayout;
    this.BruciaturaNotificationNotAvailable = BruciaturaNotificationNotAvailable;
    this.BruciaturaNotificationSoundImageView = BruciaturaNotificationSoundImageView;
    this.BruciaturaNotificationSwitch = BruciaturaNotificationSwitch;
    this.BruciaturaNotificationTextView = BruciaturaNotificationTextView;
    this.CapitaleTitleTextView = CapitaleTitleTextView;
    this.CloseOperationNotificationLinearLayout = CloseOperationNotificationLinearLayout;
    this.CloseOperationNotificationNotAvailable = CloseOperationNotificationNotAvailable;
    this.CloseOperationNotificationSoundImageView = CloseOperationNotificationSoundImageView;
    this.CloseOperationNotificationSwitch = CloseOperationNotificationSwitch;
    this.CloseOperationNotificationTextView = CloseOperationNotificationTextView;
    this.CompletionPatternNotificationTextView = CompletionPatternNotificationTextView;
    this.EngulfingNotificationLinearLayout = EngulfingNotificationLinearLayout;
    this.EngulfingNotificationNotAvailable = EngulfingNotificationNotAvailable;
    this.EngulfingNotificationSoundImageView = EngulfingNotificationSoundImageView;
    this.EngulfingNotificationSwitch = EngulfingNotificationSwitch;
    this.EngulfingNotificationTextView = EngulfingNotificationTextView;
    this.EngulfingSfondamentoSupportoNotificationLinearLayout = EngulfingSfondamentoSupportoNotificationLinearLayout;
    this.EngulfingSfondamentoSupportoNotificationNotAvailable = EngulfingSfondamentoSupportoNotificationNotAvailable;
    this.EngulfingSfondamentoSupportoNotificationSoundImageView = EngulfingSfondamentoSupportoNotificationSoundImageView;
    this.EngulfingSfondamentoSupportoNotificationSwitch = EngulfingSfondamentoSupportoNotificationSwitch;
    this.EngulfingSfondamentoSupportoNotificationTextView = EngulfingSfondamentoSupportoNotificationTextView;
    this.GrowingOverAverageNotificationLinearLayout = GrowingOverAverageNotificationLinearLayout;
    this.GrowingOverAverageNotificationNotAvailable = GrowingOverAverageNotificationNotAvailable;
    this.GrowingOverAverageNotificationSoundImageView = GrowingOverAverageNotificationSoundImageView;
    this.GrowingOverAverageNotificationSwitch = GrowingOverAverageNotificationSwitch;
    this.GrowingOverAverageNotificationTextView = GrowingOverAverageNotificationTextView;
    this.MacroNotificationLinearLayout = MacroNotificationLinearLayout;
    this.MacroNotificationSoundImageView = MacroNotificationSoundImageView;
    this.MacroNotificationTextView = MacroNotificationTextView;
    this.MancatoSfondamentoNotificationLinearLayout = MancatoSfondamentoNotificationLinearLayout;
    this.MancatoSfondamentoNotificationNotAvailable = MancatoSfondamentoNotificationNotAvailable;
    this.MancatoSfondamentoNotificationSoundImageView = MancatoSfondamentoNotificationSoundImageView;
    this.MancatoSfondamentoNotificationSwitch = MancatoSfondamentoNotificationSwitch;
    this.MancatoSfondamentoNotificationTextView = MancatoSfondamentoNotificationTextView;
    this.MinProfitReachedNotificationLinearLayout = MinProfitReachedNotificationLinearLayout;
    this.MinProfitReachedNotificationNotAvailable = MinProfitReachedNotificationNotAvailable;
    this.MinProfitReachedNotificationSoundImageView = MinProfitReachedNotificationSoundImageView;
    this.MinProfitReachedNotificationSwitch = MinProfitReachedNotificationSwitch;
    this.MinProfitReachedNotificationTextView = MinProfitReachedNotificationTextView;
    // These two assignments show the only place where a standalone label sits right before a row
    // with the same prefix. Mixing up OpenOperationAverageNotificationTextView with a row field
    // would compile, because the TextView parameters are interchangeable.
    this.OpenOperationAverageNotificationTextView = OpenOperationAverageNotificationTextView;
    this.OpenOperationNotificationLinearLayout = OpenOperationNotificationLinearLayout;
    this.OpenOperationNotificationNotAvailable = OpenOperationNotificationNotAvailable;
    this.OpenOperationNotificationSoundImageView = OpenOperationNotificationSoundImageView;
    this.OpenOperationNotificationSwitch = OpenOperationNotificationSwitch;
    this.PartialCloseOperationNotificationLinearLayout = PartialCloseOperationNotificationLinearLayout;
    this.PartialCloseOperationNotificationNotAvailable = PartialCloseOperationNotificationNotAvailable;
    this.PartialCloseOperationNotificationSoundImageView = PartialCloseOperationNotificationSoundImageView;
    this.PartialCloseOperationNotificationSwitch = PartialCloseOperationNotificationSwitch;
    this.PartialCloseOperationNotificationTextView = PartialCloseOperationNotificationTextView;
    this.PatternNotificationLinearLayout = PatternNotificationLinearLayout;
    this.PatternNotificationSoundImageView = PatternNotificationSoundImageView;
    this.PatternNotificationTextView = PatternNotificationTextView;
    this.ResistenceNotificationTextView = ResistenceNotificationTextView;
    this.SfondamentoPocNotificationLinearLayout = SfondamentoPocNotificationLinearLayout;
    this.SfondamentoPocNotificationNotAvailable = SfondamentoPocNotificationNotAvailable;
    this.SfondamentoPocNotificationSoundImageView = SfondamentoPocNotificationSoundImageView;
    this.SfondamentoPocNotificationSwitch = SfondamentoPocNotificationSwitch;
    this.SfondamentoPocNotificationTextView = SfondamentoPocNotificationTextView;
    this.SuperamentoLimiteNotificationLinearLayout = SuperamentoLimiteNotificationLinearLayout;
    this.SuperamentoLimiteNotificationNotAvailable = SuperamentoLimiteNotificationNotAvailable;
    this.SuperamentoLimiteNotificationSoundImageView = SuperamentoLimiteNotificationSoundImageView;
    this.SuperamentoLimiteNotificationSwitch = SuperamentoLimiteNotificationSwitch;
    this.SuperamentoLimiteNotificationTextView = SuperamentoLimiteNotificationTextView;
    this.TestaSpalleConLimiteNotificationLinearLayout = TestaSpalleConLimiteNotificationLinearLayout;
    this.TestaSpalleConLimiteNotificationNotAvailable = TestaSpalleConLimiteNotificationNotAvailable;
    this.TestaSpalleConLimiteNotificationSoundImageView = TestaSpalleConLimiteNotificationSoundImageView;
    this.TestaSpalleConLimiteNotificationSwitch = TestaSpalleConLimiteNotificationSwitch;
    this.TestaSpalleConLimiteNotificationTextView = TestaSpalleConLimiteNotificationTextView;
    this.TestaSpalleDopoPrimoTentativoNotificationLinearLayout = TestaSpalleDopoPrimoTentativoNotificationLinearLayout;
    this.TestaSpalleDopoPrimoTentativoNotificationNotAvailable = TestaSpalleDopoPrimoTentativoNotificationNotAvailable;
    this.TestaSpalleDopoPrimoTentativoNotificationSoundImageView = TestaSpalleDopoPrimoTentativoNotificationSoundImageView;
    this.TestaSpalleDopoPrimoTentativoNotificationSwitch = TestaSpalleDopoPrimoTentativoNotificationSwitch;
    this.TestaSpalleDopoPrimoTentativoNotificationTextView = TestaSpalleDopoPrimoTentativoNotificationTextView;
    this.TestaSpalleSfondamentoNeckLineNotificationLinearLayout = TestaSpalleSfondamentoNeckLineNotificationLinearLayout;
    this.TestaSpalleSfondamentoNeckLineNotificationNotAvailable = TestaSpalleSfondamentoNeckLineNotificationNotAvailable;
    this.TestaSpalleSfondamentoNeckLineNotificationSoundImageView = TestaSpalleSfondamentoNeckLineNotificationSoundImageView;
    this.TestaSpalleSfondamentoNeckLineNotificationSwitch = TestaSpalleSfondamentoNeckLineNotificationSwitch;
    this.TestaSpalleSfondamentoNeckLineNotificationTextView = TestaSpalleSfondamentoNeckLineNotificationTextView;
    this.ToccatoPocNotificationLinearLayout = ToccatoPocNotificationLinearLayout;
    this.ToccatoPocNotificationNotAvailable = ToccatoPocNotificationNotAvailable;
    this.ToccatoPocNotificationSoundImageView = ToccatoPocNotificationSoundImageView;
    this.ToccatoPocNotificationSwitch = ToccatoPocNotificationSwitch;
    this.ToccatoPocNotificationTextView = ToccatoPocNotificationTextView;
    this.VolumiNotificationTitleTextView = VolumiNotificationTitleTextView;
    // The last assignment. The object holds no other state, so once this runs every public field
    // is set, and none can change because all of them are final.
    this.notificationOperativitaTitleTextView = notificationOperativitaTitleTextView;
  }

  /**
   * Fulfils the ViewBinding contract. It returns the ScrollView captured in bind, which is the
   * view a fragment or activity would place on screen.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same stored instance on every call. The binding never re-inflates, so repeated
    // calls cannot create duplicate trees.
    return rootView;
  }

  /**
   * The no-parent form. Because the parent is null, the inflater has no container from which to
   * build layout parameters, so the root's layout_ attributes are not applied until the view is
   * added somewhere. Nothing is attached.
   */
  @NonNull
  public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the tree and binds it. A non-null parent only supplies layout parameters during
   * inflation, and attaching is done separately. If attachToParent is true, parent must be
   * non-null, because addView is then called on it directly.
   */
  @NonNull
  public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here whatever attachToParent says. With true, LayoutInflater would return
    // the parent rather than the inflated root, while bind needs the layout's own ScrollView.
    // Example: inflate(i, container, true) inflates the tree detached, adds root to container, and
    // then binds root, not container.
    View root = inflater.inflate(R.layout.fragment_notification, parent, false);
    // Attaching happens before bind. If an ID is missing, the tree has already been added to
    // parent when the exception is thrown, so a caller that catches it may find a
    // detached-from-binding view left inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root itself, so the ScrollView cast in bind applies to the
    // layout's top element and not to any container passed in.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is the layout's ScrollView and performs no
   * inflation itself. Each required child is looked up once. The method either returns a fully
   * filled binding or throws; it never returns a binding with null fields.
   */
  @NonNull
  public static FragmentNotificationBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed. Each step assigns it before its lookup, which is what lets the error path report the
    // right resource.
    int id;
    // A labeled block used as a forward jump. Any break skips past the return straight to the
    // error path below, which avoids nesting an if for each lookup. Only the final statement of
    // the block returns normally.
    missingId: {
      // Lookups run in the same name order as the fields, so when several IDs are missing the
      // exception reports the first one in that order. Example: if both
      // BollingerNotificationSwitch and ToccatoPocNotificationSwitch are missing, the message
      // names only the Bollinger one, and fixing it brings up the ToccatoPoc one on the next run.
      id = R.id.AutomatedSignalNotificationLinearLayout;
      // findChildViewById searches rootView's descendants rather than rootView itself, and this
      // assignment casts its generic result to LinearLayout. A view with this ID but of another
      // type throws ClassCastException here instead of taking the missing-ID path.
      LinearLayout AutomatedSignalNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      // A null result means the inflated tree has no view with this ID. The break carries id,
      // which still holds this lookup's resource, to the error path.
      if (AutomatedSignalNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.AutomatedSignalNotificationSoundImageView;
      ImageView AutomatedSignalNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (AutomatedSignalNotificationSoundImageView == null) {
        break missingId;
      }

      // The third and last lookup for the AutomatedSignal row. No switch or NotAvailable lookup
      // follows for it, which matches the three fields the class declares for this row.
      id = R.id.AutomatedSignalNotificationTextView;
      TextView AutomatedSignalNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (AutomatedSignalNotificationTextView == null) {
        break missingId;
      }

      // The Bollinger row begins five lookups in suffix order: LinearLayout, NotAvailable,
      // SoundImageView, Switch, TextView. Every full row below repeats this sequence.
      id = R.id.BollingerNotificationLinearLayout;
      LinearLayout BollingerNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (BollingerNotificationLinearLayout == null) {
        break missingId;
      }

      // A worked failure case. If the layout's Bollinger row lacks this label, the three
      // AutomatedSignal views and the Bollinger container have already been found. id now equals
      // R.id.BollingerNotificationNotAvailable, and the break carries that value into the message.
      id = R.id.BollingerNotificationNotAvailable;
      TextView BollingerNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (BollingerNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.BollingerNotificationSoundImageView;
      ImageView BollingerNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (BollingerNotificationSoundImageView == null) {
        break missingId;
      }

      // The result is stored in a SwitchMaterial variable, so the cast happens at this line. A
      // layout that uses a different switch class for this ID fails here with ClassCastException.
      id = R.id.BollingerNotificationSwitch;
      SwitchMaterial BollingerNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (BollingerNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.BollingerNotificationTextView;
      TextView BollingerNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (BollingerNotificationTextView == null) {
        break missingId;
      }

      // The Bruciatura row's five lookups. If its container is the first missing view, all eight
      // Bollinger-related and AutomatedSignal lookups before it have run and succeeded, and none
      // of the Bruciatura lookups after it are attempted.
      id = R.id.BruciaturaNotificationLinearLayout;
      LinearLayout BruciaturaNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (BruciaturaNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.BruciaturaNotificationNotAvailable;
      TextView BruciaturaNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (BruciaturaNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.BruciaturaNotificationSoundImageView;
      ImageView BruciaturaNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (BruciaturaNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.BruciaturaNotificationSwitch;
      SwitchMaterial BruciaturaNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (BruciaturaNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.BruciaturaNotificationTextView;
      TextView BruciaturaNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (BruciaturaNotificationTextView == null) {
        break missingId;
      }

      // A standalone label checked between two rows purely because of name order. No other lookup
      // depends on its result.
      id = R.id.CapitaleTitleTextView;
      TextView CapitaleTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (CapitaleTitleTextView == null) {
        break missingId;
      }

      // The CloseOperation row's five lookups. Their order matches the constructor parameters 15
      // through 19, counting rootView as the first.
      id = R.id.CloseOperationNotificationLinearLayout;
      LinearLayout CloseOperationNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (CloseOperationNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.CloseOperationNotificationNotAvailable;
      TextView CloseOperationNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (CloseOperationNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.CloseOperationNotificationSoundImageView;
      ImageView CloseOperationNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (CloseOperationNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.CloseOperationNotificationSwitch;
      SwitchMaterial CloseOperationNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (CloseOperationNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.CloseOperationNotificationTextView;
      TextView CloseOperationNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (CloseOperationNotificationTextView == null) {
        break missingId;
      }

      // A single lookup for a standalone label. It has no companion container or switch, so one ID
      // is enough to pass this step.
      id = R.id.CompletionPatternNotificationTextView;
      TextView CompletionPatternNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (CompletionPatternNotificationTextView == null) {
        break missingId;
      }

      // The Engulfing row comes before EngulfingSfondamentoSupporto in name order. If the layout
      // renames only one of the two rows, the error names an ID from that row and leaves the other
      // untouched.
      id = R.id.EngulfingNotificationLinearLayout;
      LinearLayout EngulfingNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.EngulfingNotificationNotAvailable;
      TextView EngulfingNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.EngulfingNotificationSoundImageView;
      ImageView EngulfingNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.EngulfingNotificationSwitch;
      SwitchMaterial EngulfingNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.EngulfingNotificationTextView;
      TextView EngulfingNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingNotificationTextView == null) {
        break missingId;
      }

      // The EngulfingSfondamentoSupporto row's five lookups. Each uses its own full ID, so views
      // from the plain Engulfing row cannot satisfy them.
      id = R.id.EngulfingSfondamentoSupportoNotificationLinearLayout;
      LinearLayout EngulfingSfondamentoSupportoNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingSfondamentoSupportoNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.EngulfingSfondamentoSupportoNotificationNotAvailable;
      TextView EngulfingSfondamentoSupportoNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingSfondamentoSupportoNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.EngulfingSfondamentoSupportoNotificationSoundImageView;
      ImageView EngulfingSfondamentoSupportoNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingSfondamentoSupportoNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.EngulfingSfondamentoSupportoNotificationSwitch;
      SwitchMaterial EngulfingSfondamentoSupportoNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingSfondamentoSupportoNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.EngulfingSfondamentoSupportoNotificationTextView;
      TextView EngulfingSfondamentoSupportoNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (EngulfingSfondamentoSupportoNotificationTextView == null) {
        break missingId;
      }

      // The GrowingOverAverage row's five lookups, in the same suffix order as every full row.
      id = R.id.GrowingOverAverageNotificationLinearLayout;
      LinearLayout GrowingOverAverageNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (GrowingOverAverageNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.GrowingOverAverageNotificationNotAvailable;
      TextView GrowingOverAverageNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (GrowingOverAverageNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.GrowingOverAverageNotificationSoundImageView;
      ImageView GrowingOverAverageNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (GrowingOverAverageNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.GrowingOverAverageNotificationSwitch;
      SwitchMaterial GrowingOverAverageNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (GrowingOverAverageNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.GrowingOverAverageNotificationTextView;
      TextView GrowingOverAverageNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (GrowingOverAverageNotificationTextView == null) {
        break missingId;
      }

      // The Macro row needs only three lookups: container, sound icon and text. No switch ID is
      // required for it.
      id = R.id.MacroNotificationLinearLayout;
      LinearLayout MacroNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (MacroNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.MacroNotificationSoundImageView;
      ImageView MacroNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (MacroNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.MacroNotificationTextView;
      TextView MacroNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (MacroNotificationTextView == null) {
        break missingId;
      }

      // The MancatoSfondamento row's five lookups. They follow the three Macro lookups because of
      // name order, not because of any dependency between the rows.
      id = R.id.MancatoSfondamentoNotificationLinearLayout;
      LinearLayout MancatoSfondamentoNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (MancatoSfondamentoNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.MancatoSfondamentoNotificationNotAvailable;
      TextView MancatoSfondamentoNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (MancatoSfondamentoNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.MancatoSfondamentoNotificationSoundImageView;
      ImageView MancatoSfondamentoNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (MancatoSfondamentoNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.MancatoSfondamentoNotificationSwitch;
      SwitchMaterial MancatoSfondamentoNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (MancatoSfondamentoNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.MancatoSfondamentoNotificationTextView;
      TextView MancatoSfondamentoNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (MancatoSfondamentoNotificationTextView == null) {
        break missingId;
      }

      // The MinProfitReached row's five lookups. A view with this ID placed outside the
      // ScrollView's tree would not be found, because only rootView's descendants are searched.
      id = R.id.MinProfitReachedNotificationLinearLayout;
      LinearLayout MinProfitReachedNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitReachedNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.MinProfitReachedNotificationNotAvailable;
      TextView MinProfitReachedNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitReachedNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.MinProfitReachedNotificationSoundImageView;
      ImageView MinProfitReachedNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitReachedNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.MinProfitReachedNotificationSwitch;
      SwitchMaterial MinProfitReachedNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitReachedNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.MinProfitReachedNotificationTextView;
      TextView MinProfitReachedNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitReachedNotificationTextView == null) {
        break missingId;
      }

      // A standalone label checked before the OpenOperation row, because "Average" sorts before
      // "Notification".
      id = R.id.OpenOperationAverageNotificationTextView;
      TextView OpenOperationAverageNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (OpenOperationAverageNotificationTextView == null) {
        break missingId;
      }

      // The OpenOperation row needs four lookups and ends at its switch. No
      // OpenOperationNotificationTextView is required, which matches the four fields declared for
      // this row.
      id = R.id.OpenOperationNotificationLinearLayout;
      LinearLayout OpenOperationNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (OpenOperationNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.OpenOperationNotificationNotAvailable;
      TextView OpenOperationNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (OpenOperationNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.OpenOperationNotificationSoundImageView;
      ImageView OpenOperationNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (OpenOperationNotificationSoundImageView == null) {
        break missingId;
      }

      // The last lookup for the OpenOperation row. The next step moves straight on to
      // PartialCloseOperation.
      id = R.id.OpenOperationNotificationSwitch;
      SwitchMaterial OpenOperationNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (OpenOperationNotificationSwitch == null) {
        break missingId;
      }

      // The PartialCloseOperation row's five lookups, in the usual suffix order.
      id = R.id.PartialCloseOperationNotificationLinearLayout;
      LinearLayout PartialCloseOperationNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PartialCloseOperationNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.PartialCloseOperationNotificationNotAvailable;
      TextView PartialCloseOperationNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (PartialCloseOperationNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.PartialCloseOperationNotificationSoundImageView;
      ImageView PartialCloseOperationNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (PartialCloseOperationNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.PartialCloseOperationNotificationSwitch;
      SwitchMaterial PartialCloseOperationNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (PartialCloseOperationNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.PartialCloseOperationNotificationTextView;
      TextView PartialCloseOperationNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (PartialCloseOperationNotificationTextView == null) {
        break missingId;
      }

      // The Pattern row needs three lookups, the last of the reduced rows. Its absence of a switch
      // matches the AutomatedSignal and Macro rows.
      id = R.id.PatternNotificationLinearLayout;
      LinearLayout PatternNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.PatternNotificationSoundImageView;
      ImageView PatternNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (PatternNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.PatternNotificationTextView;
      TextView PatternNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (PatternNotificationTextView == null) {
        break missingId;
      }

      // A single lookup for a standalone label placed between Pattern and SfondamentoPoc by name
      // order.
      id = R.id.ResistenceNotificationTextView;
      TextView ResistenceNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (ResistenceNotificationTextView == null) {
        break missingId;
      }

      // The SfondamentoPoc row's five lookups. They are independent of the ToccatoPoc lookups
      // further down, despite the shared "Poc" ending.
      id = R.id.SfondamentoPocNotificationLinearLayout;
      LinearLayout SfondamentoPocNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SfondamentoPocNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.SfondamentoPocNotificationNotAvailable;
      TextView SfondamentoPocNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (SfondamentoPocNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.SfondamentoPocNotificationSoundImageView;
      ImageView SfondamentoPocNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (SfondamentoPocNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.SfondamentoPocNotificationSwitch;
      SwitchMaterial SfondamentoPocNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (SfondamentoPocNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.SfondamentoPocNotificationTextView;
      TextView SfondamentoPocNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (SfondamentoPocNotificationTextView == null) {
        break missingId;
      }

      // The SuperamentoLimite row's five lookups, the last full row before the TestaSpalle groups.
      id = R.id.SuperamentoLimiteNotificationLinearLayout;
      LinearLayout SuperamentoLimiteNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SuperamentoLimiteNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.SuperamentoLimiteNotificationNotAvailable;
      TextView SuperamentoLimiteNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (SuperamentoLimiteNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.SuperamentoLimiteNotificationSoundImageView;
      ImageView SuperamentoLimiteNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (SuperamentoLimiteNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.SuperamentoLimiteNotificationSwitch;
      SwitchMaterial SuperamentoLimiteNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (SuperamentoLimiteNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.SuperamentoLimiteNotificationTextView;
      TextView SuperamentoLimiteNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (SuperamentoLimiteNotificationTextView == null) {
        break missingId;
      }

      // The first of three TestaSpalle rows, each with five lookups. Together they add fifteen
      // required IDs, and a missing one reports its full name, for example the ConLimite container
      // before any DopoPrimoTentativo view.
      id = R.id.TestaSpalleConLimiteNotificationLinearLayout;
      LinearLayout TestaSpalleConLimiteNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleConLimiteNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.TestaSpalleConLimiteNotificationNotAvailable;
      TextView TestaSpalleConLimiteNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleConLimiteNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.TestaSpalleConLimiteNotificationSoundImageView;
      ImageView TestaSpalleConLimiteNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleConLimiteNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.TestaSpalleConLimiteNotificationSwitch;
      SwitchMaterial TestaSpalleConLimiteNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleConLimiteNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.TestaSpalleConLimiteNotificationTextView;
      TextView TestaSpalleConLimiteNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleConLimiteNotificationTextView == null) {
        break missingId;
      }

      // The TestaSpalleDopoPrimoTentativo row's five lookups. They run only if all five ConLimite
      // views were found.
      id = R.id.TestaSpalleDopoPrimoTentativoNotificationLinearLayout;
      LinearLayout TestaSpalleDopoPrimoTentativoNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleDopoPrimoTentativoNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.TestaSpalleDopoPrimoTentativoNotificationNotAvailable;
      TextView TestaSpalleDopoPrimoTentativoNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleDopoPrimoTentativoNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.TestaSpalleDopoPrimoTentativoNotificationSoundImageView;
      ImageView TestaSpalleDopoPrimoTentativoNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleDopoPrimoTentativoNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.TestaSpalleDopoPrimoTentativoNotificationSwitch;
      SwitchMaterial TestaSpalleDopoPrimoTentativoNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleDopoPrimoTentativoNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.TestaSpalleDopoPrimoTentativoNotificationTextView;
      TextView TestaSpalleDopoPrimoTentativoNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleDopoPrimoTentativoNotificationTextView == null) {
        break missingId;
      }

      // The TestaSpalleSfondamentoNeckLine row's five lookups, the last of the TestaSpalle groups.
      id = R.id.TestaSpalleSfondamentoNeckLineNotificationLinearLayout;
      LinearLayout TestaSpalleSfondamentoNeckLineNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleSfondamentoNeckLineNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.TestaSpalleSfondamentoNeckLineNotificationNotAvailable;
      TextView TestaSpalleSfondamentoNeckLineNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleSfondamentoNeckLineNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.TestaSpalleSfondamentoNeckLineNotificationSoundImageView;
      ImageView TestaSpalleSfondamentoNeckLineNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleSfondamentoNeckLineNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.TestaSpalleSfondamentoNeckLineNotificationSwitch;
      SwitchMaterial TestaSpalleSfondamentoNeckLineNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleSfondamentoNeckLineNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.TestaSpalleSfondamentoNeckLineNotificationTextView;
      TextView TestaSpalleSfondamentoNeckLineNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (TestaSpalleSfondamentoNeckLineNotificationTextView == null) {
        break missingId;
      }

      // The ToccatoPoc row's five lookups, the last full row. After it, only the two standalone
      // title labels remain.
      id = R.id.ToccatoPocNotificationLinearLayout;
      LinearLayout ToccatoPocNotificationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (ToccatoPocNotificationLinearLayout == null) {
        break missingId;
      }

      id = R.id.ToccatoPocNotificationNotAvailable;
      TextView ToccatoPocNotificationNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (ToccatoPocNotificationNotAvailable == null) {
        break missingId;
      }

      id = R.id.ToccatoPocNotificationSoundImageView;
      ImageView ToccatoPocNotificationSoundImageView = ViewBindings.findChildViewById(rootView, id);
      if (ToccatoPocNotificationSoundImageView == null) {
        break missingId;
      }

      id = R.id.ToccatoPocNotificationSwitch;
      SwitchMaterial ToccatoPocNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ToccatoPocNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.ToccatoPocNotificationTextView;
      TextView ToccatoPocNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (ToccatoPocNotificationTextView == null) {
        break missingId;
      }

      // A single lookup for a title label. Its uppercase 'V' places it before the one
      // lowercase-named view.
      id = R.id.VolumiNotificationTitleTextView;
      TextView VolumiNotificationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (VolumiNotificationTitleTextView == null) {
        break missingId;
      }

      // The final lookup. Its lowercase first letter puts it after every uppercase name, so if
      // only this ID is missing, every other lookup has already run and succeeded before the
      // failure is reported.
      id = R.id.notificationOperativitaTitleTextView;
      TextView notificationOperativitaTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationOperativitaTitleTextView == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The cast to ScrollView is the last check:
      // if the layout's root is another type, it throws ClassCastException rather than the
      // missing-view error. The arguments must follow the constructor's parameter order exactly,
      // because swapping neighbours of the same type would still compile.
      return new FragmentNotificationBinding((ScrollView) rootView,
          AutomatedSignalNotificationLinearLayout, AutomatedSignalNotificationSoundImageView,
          AutomatedSignalNotificationTextView, BollingerNotificationLinearLayout,
          BollingerNotificationNotAvailable, BollingerNotificationSoundImageView,
          BollingerNotificationSwitch, BollingerNotificationTextView,
          BruciaturaNotificationLinearLayout, BruciaturaNotificationNotAvailable,
          BruciaturaNotificationSoundImageView, BruciaturaNotificationSwitch,
          BruciaturaNotificationTextView, CapitaleTitleTextView,
          CloseOperationNotificationLinearLayout, CloseOperationNotificationNotAvailable,
          CloseOperationNotificationSoundImageView, CloseOperationNotificationSwitch,
          CloseOperationNotificationTextView, CompletionPatternNotificationTextView,
          EngulfingNotificationLinearLayout, EngulfingNotificationNotAvailable,
          EngulfingNotificationSoundImageView, EngulfingNotificationSwitch,
          EngulfingNotificationTextView, EngulfingSfondamentoSupportoNotificationLinearLayout,
          EngulfingSfondamentoSupportoNotificationNotAvailable,
          EngulfingSfondamentoSupportoNotificationSoundImageView,
          EngulfingSfondamentoSupportoNotificationSwitch,
          EngulfingSfondamentoSupportoNotificationTextView,
          GrowingOverAverageNotificationLinearLayout, GrowingOverAverageNotificationNotAvailable,
          GrowingOverAverageNotificationSoundImageView, GrowingOverAverageNotificationSwitch,
          GrowingOverAverageNotificationTextView, MacroNotificationLinearLayout,
          MacroNotificationSoundImageView, MacroNotificationTextView,
          MancatoSfondamentoNotificationLinearLayout, MancatoSfondamentoNotificationNotAvailable,
          MancatoSfondamentoNotificationSoundImageView, MancatoSfondamentoNotificationSwitch,
          MancatoSfondamentoNotificationTextView, MinProfitReachedNotificationLinearLayout,
          MinProfitReachedNotificationNotAvailable, MinProfitReachedNotificationSoundImageView,
          MinProfitReachedNotificationSwitch, MinProfitReachedNotificationTextView,
          OpenOperationAverageNotificationTextView, OpenOperationNotificationLinearLayout,
          OpenOperationNotificationNotAvailable, OpenOperationNotificationSoundImageView,
          OpenOperationNotificationSwitch, PartialCloseOperationNotificationLinearLayout,
          PartialCloseOperationNotificationNotAvailable,
          PartialCloseOperationNotificationSoundImageView,
          PartialCloseOperationNotificationSwitch, PartialCloseOperationNotificationTextView,
          PatternNotificationLinearLayout, PatternNotificationSoundImageView,
          PatternNotificationTextView, ResistenceNotificationTextView,
          SfondamentoPocNotificationLinearLayout, SfondamentoPocNotificationNotAvailable,
          SfondamentoPocNotificationSoundImageView, SfondamentoPocNotificationSwitch,
          SfondamentoPocNotificationTextView, SuperamentoLimiteNotificationLinearLayout,
          SuperamentoLimiteNotificationNotAvailable, SuperamentoLimiteNotificationSoundImageView,
          SuperamentoLimiteNotificationSwitch, SuperamentoLimiteNotificationTextView,
          TestaSpalleConLimiteNotificationLinearLayout,
          TestaSpalleConLimiteNotificationNotAvailable,
          TestaSpalleConLimiteNotificationSoundImageView,
          TestaSpalleConLimiteNotificationSwitch, TestaSpalleConLimiteNotificationTextView,
          TestaSpalleDopoPrimoTentativoNotificationLinearLayout,
          TestaSpalleDopoPrimoTentativoNotificationNotAvailable,
          TestaSpalleDopoPrimoTentativoNotificationSoundImageView,
          TestaSpalleDopoPrimoTentativoNotificationSwitch,
          TestaSpalleDopoPrimoTentativoNotificationTextView,
          TestaSpalleSfondamentoNeckLineNotificationLinearLayout,
          TestaSpalleSfondamentoNeckLineNotificationNotAvailable,
          TestaSpalleSfondamentoNeckLineNotificationSoundImageView,
          TestaSpalleSfondamentoNeckLineNotificationSwitch,
          TestaSpalleSfondamentoNeckLineNotificationTextView, ToccatoPocNotificationLinearLayout,
          ToccatoPocNotificationNotAvailable, ToccatoPocNotificationSoundImageView,
          ToccatoPocNotificationSwitch, ToccatoPocNotificationTextView, VolumiNotificationTitleTextView,
          notificationOperativitaTitleTextView);
    }
    // Reached only after a break from the block above, so id holds the first ID that had no
    // matching view. getResourceName gives the full "package:id/name" form, for example
    // "com.zenrelor:id/BollingerNotificationSwitch", so the message names the exact view to look
    // for in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws an unchecked NullPointerException, so callers need no throws clause. A layout that
    // does not match the fields fails here, when inflate or bind is called, rather than later as a
    // null field dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
