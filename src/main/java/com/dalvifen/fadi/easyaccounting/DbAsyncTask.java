/*
 * Runs one database or report operation on an AsyncTask background thread and hands the result
 * back through a CompletionListener. A constructor fixes the operation (a PV.METHODS value), the
 * payload and usually the Context. doInBackground then picks a branch by that operation, reads its
 * arguments by position from the execute params, and builds the model or report object that runs
 * the query. onPostExecute passes the returned object, together with the operation, to the
 * listener's GetComplete, so one listener can tell several tasks apart. An unmatched operation, a
 * branch that falls through, or a caught NumberFormatException all end in a null result.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.dailyMovement.BillTotals;
import com.dalvifen.fadi.easyaccounting.fixData.FixBill;
import com.dalvifen.fadi.easyaccounting.gain.GainCalcFactory;

import java.util.ArrayList;
import java.util.List;

import model.BellRecord;
import model.UnitRecord;
import model.LedgerRow;
import model.StatementRow;

public class DbAsyncTask extends AsyncTask implements UserCompleteCallback {


    /**
     * None stops onPostExecute from calling back, and every constructor overwrites it with the
     * operation it is given.
     */
    private PV.METHODS method = PV.METHODS.None;
    private Context context;
    /**
     * Operation-specific input: a model.Bell, Material, BellItem, CashEntry or Account, a report
     * kind, an id string, a List or a Boolean, depending on method. Each branch casts it without
     * checking.
     */
    Object payload;
    /**
     * Set only when the owner passed in is a CompletionListener; while it is null, onPostExecute
     * delivers nothing.
     */
    private CompletionListener callback;


    /**
     * The Context is also used as the listener when it implements CompletionListener. Any
     * exception is only logged, which can leave later fields unassigned.
     */
    public DbAsyncTask(Context mContext, Object dbObj, PV.METHODS m) {
        try {
            payload = dbObj;
            context = mContext;
            method = m;
            if (mContext instanceof CompletionListener)
                callback = (CompletionListener) mContext;
        } catch (Exception ex) {
            PV.logError(ex.toString());

        }
    }


    /**
     * context is never assigned here, so every branch that builds a model from context hands it
     * null. The dialog serves only as the listener, and exceptions are swallowed.
     */
    public DbAsyncTask(dailog_BillItem mContext, Object payload, PV.METHODS m) {
        try {
            this.payload =payload;

            method = m;
            if (mContext instanceof CompletionListener)
                callback = (CompletionListener) mContext;
        } catch (Exception ignored) {
        }
    }
    /**
     * Unlike the other constructors, this one casts without an instanceof check, so a dialog that
     * is not a CompletionListener throws ClassCastException here.
     */
    public DbAsyncTask(BellAccountDialog mContext, Object dbObj, Context context,PV.METHODS m) {
        payload = dbObj;
        method = m;
        this.context=context;
        callback = (CompletionListener) mContext;
    }

    /**
     * Only NumberFormatException is caught at this level, so a wrong param type or too few params
     * throws ClassCastException or ArrayIndexOutOfBoundsException out of the task. The exceptions
     * are the GetBell branch and the Getdalog_BillItem branch, which catch their own.
     */
    @Override
    protected Object doInBackground(Object[] params) {

        try {

            // This needs exactly five params: String, String, Integer, Integer, String. The
            // Integers are cast, not parsed. With any other count no later branch matches, and the
            // task returns null.
            if (method == PV.METHODS.GetAllBellList && params.length == 5) {

                return new BellRecord(context).queryBells(String.valueOf(params[0]), String.valueOf(params[1]), (Integer) params[2], (Integer) params[3], String.valueOf(params[4]));

            } else if ((method == PV.METHODS.GetBellSummary||method==PV.METHODS.GetBellSummaryShort) && params.length == 3) {
                // Both summary operations run the same query. They differ only in the method value
                // that is sent back to the listener.
                return new BellRecord(context).loadTotalsByType(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));

            } else if (method == PV.METHODS.GetAllBellItemsToBell) {
                // payload must be a model.Bell. The item-state flag defaults to false when params
                // is empty.
                Boolean state=false;
                if(params.length>=1)
                    state=(Boolean)params[0];
                return new BellItem(context).loadItemsByBell(((model.Bell) payload).id, state);

            } else if (method == PV.METHODS.GetBell) {
                model.Bell bell=null;

                // The flag is read from params[1], and params[0] is ignored. If loadBell throws,
                // the freshly constructed empty Bell is returned. If the constructor itself
                // throws, null is returned.
                try {
                    bell =new model.Bell(context);
                    bell=bell.loadBell(payload.toString(),params.length>=2?(Boolean)params[1]:Boolean.FALSE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return bell;


            } else if (method == PV.METHODS.CreateNewBell) {
                // The class names must match exactly, so a subclass of model.Bell is not saved and
                // yields -1.
                if (payload.getClass().getName().equals(model.Bell.class.getName()))
                    return ((model.Bell) payload).save(params.length>=1?(Boolean)params[0]:Boolean.FALSE);
                else
                    return -1;
            } else if (method == PV.METHODS.GetMaxBell) {
                // The optional flag comes from params[0], as in CreateNewBell.
                return ((model.Bell) payload).loadLastBell(params.length>=1?(Boolean)params[0]:Boolean.FALSE);
            }else if (method == PV.METHODS.InserMat) {
                ((model.Material) payload).insertWithDefaults();
                // The insert result is discarded, and the listener receives whatever
                // getFirstMaterial reads afterwards.
                return ((model.Material) payload).getFirstMaterial();
            }
            else if (method == PV.METHODS.TotalBillsSum)
                return (new model.BellItem2(context)).queryStockTotal(String.valueOf(params[0]),String.valueOf(params[1]));
            else if (method == PV.METHODS.TotalBills) {
                // payload is an int that chooses the grouping: 1 by material name (three params),
                // 2 by parent, 3 by material (two params each). Any other value leaves this branch
                // and ends in null.
                if ((int) payload == 1)
                    return (new model.BellItem2(context)).queryStockByMaterialName(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));
                else if ((int) payload == 2)
                    return (new model.BellItem2(context)).queryStockByParent(String.valueOf(params[0]), String.valueOf(params[1]));
                else if ((int) payload == 3)
                    return (new model.BellItem2(context)).queryStockByMaterial(String.valueOf(params[0]), String.valueOf(params[1]));
            }
            else if (method ==PV.METHODS.DailyMovement){
                return (new BillTotals(context)).calculate(payload.toString());
            }
            else if(method==PV.METHODS.GetReportTotal){
                // Returns only a count per report kind and uses params[0] alone. GetALLEvent is a
                // fixed 9, and kinds without a case give 0.
                ReportItem reportItem = new ReportItem(context);

                switch ((SD.Reports) payload) {
                    case MostAccountEvent:
                    case LessAcccountEvent:
                        return reportItem.countAccounts(String.valueOf(params[0]));

                    case MostMatEvent:
                    case LessMatEvent:
                        return reportItem.countMats(String.valueOf(params[0]));

                    case GetALLEvent:
                        return 9;

                    case Cashes:
                        return new model.Currency(context).loadAll().size();

                    case GainMat:
                        // The list is put back under "gainSums" only when it is not empty, so the
                        // later GainMat report call can read it again.
                        List gainSums = (List) TempStore.take("gainSums");
                        if (gainSums.size() > 0) TempStore.put(gainSums, "gainSums");

                        return gainSums.size();

                    case GainParent:
                        return reportItem.countParentGains(String.valueOf(params[0]));

                    case GainAccount:
                        return reportItem.countAccountGains(String.valueOf(params[0]));
                    case GainBell:
                        return reportItem.countBellGains(String.valueOf(params[0]));

                    case GetExpense:
                        return reportItem.countExpenses(String.valueOf(params[0]));

                    case GetCassIn:
                        return reportItem.countCashIn(String.valueOf(params[0]));

                    case GetCassOut:
                        return reportItem.countCashOut(String.valueOf(params[0]));

                    default:
                        return 0;

                }



            } else if(method==PV.METHODS.GetReportMore || method==PV.METHODS.GetReport || method==PV.METHODS.GetReportAll){
                ReportItem reportItem = new ReportItem(context);
                // Each Most/Less pair runs one query and differs only in the "desc" or "asc"
                // order. A kind with no case here leaves the switch and ends in null.
                switch ((SD.Reports) payload) {

                    case MostAccountEvent:
                        return reportItem.getAccountRanking(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]),"desc");
                    case LessAcccountEvent:
                        return reportItem.getAccountRanking(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]),"asc");

                    case MostMatEvent:
                        return reportItem.getMatRanking(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]),"desc");
                    case LessMatEvent:
                        return reportItem.getMatRanking(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]),"asc");
                    case GetALLEvent:
                        return reportItem.getSummaryEvents(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));

                    case GetCassIn:
                        return reportItem.getCashIn(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
                    case GetCassOut:
                        return reportItem.getCashOut(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
                    case Cashes:
                        return reportItem.getCashes(String.valueOf(params[0]));

                    case GainMat: {
                        // Reads the list that the GetReportTotal GainMat case put back under
                        // "gainSums", so that count step has to run first.
                        List gainSums = (List) TempStore.take("gainSums");

                        return reportItem.getMatGains(gainSums);
                    }
                    case GainParent:
                        return reportItem.getParentGains(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
                    case GainAccount:
                        return reportItem.getAccountGains(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
                    case GainBell:
                        return reportItem.getBellGains(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
                    case GetExpense:
                        return reportItem.getExpenses(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));

                    case GetGainAll:
                        return reportItem.getProfitSummary(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));

                }

            }
            else if(method==PV.METHODS.GetCash)
            {
                ReportItem reportItem = new ReportItem(context);
                // With an empty params array, the default code is the middle argument and the
                // outer two are empty strings. Any other call must supply at least three params.
                if(params!=null&&params.length==0)
                    return reportItem.getCashBalance("",PV.defaultCode,"");
                else
                    return reportItem.getCashBalance(String.valueOf(params[0]),String.valueOf(params[1]),String.valueOf(params[2]));
            }
            else if (method == PV.METHODS.GetListTotal)
                return new model.LookupRepository(context).countMatches(String.valueOf(payload), String.valueOf(params[0]));
            else if (method == PV.METHODS.GetList || method == PV.METHODS.GetListMore)
                return new model.LookupRepository(context).search(String.valueOf(payload), String.valueOf(params[0]), Integer.valueOf(params[1].toString()), Integer.valueOf(params[2].toString()), String.valueOf(params[3]));
            else if (method == PV.METHODS.GetCustomerBalance || method == PV.METHODS.GetCustomerBalanceMore)
                return new LedgerRow(context).loadAccountBalances(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]), String.valueOf(params[4]), String.valueOf(params[5]), String.valueOf(params[6]),String.valueOf(params[7]));
            else if (method == PV.METHODS.GetCustomerBalanceAll)
                return new LedgerRow(context).loadAccountBalances(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]), "0", "-1", String.valueOf(params[6]), String.valueOf(params[7]));
            else if (method == PV.METHODS.GetStore||method == PV.METHODS.GetStoreMore||method == PV.METHODS.GetStoreALL)
                return new model.ItemDao(context).queryItems(String.valueOf(payload), String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));
            else if (method == PV.METHODS.GetStoreTotal)
                return new model.ItemDao(context).getSummary(String.valueOf(payload), String.valueOf(params[0]), String.valueOf(params[1]));
            else if (method == PV.METHODS.GetMatFlow || method == PV.METHODS.GetMatFlowMore)
                return new model.BellItem2(context).queryBellItemsFiltered(String.valueOf(payload), String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]), String.valueOf(params[4]));
            else if (method == PV.METHODS.GetMatFlowAll)
                return new model.BellItem2(context).queryBellItems(String.valueOf(payload), String.valueOf(params[2]), String.valueOf(params[3]), String.valueOf(params[4]));
            else if (method == PV.METHODS.GetMatFlowTotal)
                return new model.BellItem2(context).queryStockTotals(String.valueOf(payload), String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));
            else if (method == PV.METHODS.GetCustomerBalanceTotal)
                return new LedgerRow(context).loadBalanceTotals(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]));
            else if (method == PV.METHODS.GEtBoundsD || method == PV.METHODS.GetBoundsMore){
                // params[0] is not read here. params[1] and params[2] must parse as integers, or
                // the NumberFormatException makes the result null. params[3] becomes a boolean,
                // and any text other than "true" (case ignored) gives false.
                if(payload!=null)
                    return
                        new LedgerRow(context).loadEntries(payload.toString(),Integer.valueOf(String.valueOf(params[1])), Integer.valueOf(String.valueOf(params[2])), Boolean.valueOf(String.valueOf(params[3])));
                else

                    return null;

                            }
            else if (method == PV.METHODS.GEtBoundsDWithCur || method == PV.METHODS.GetBoundsMoreWithCur || method == PV.METHODS.GEtBoundsDWithCurAll){

                // The statement variant also skips params[0] and reads params[1] through
                // params[6]. A null payload returns null.
                if(payload!=null)

                    return
                            new LedgerRow(context).loadStatement(payload.toString(), Integer.valueOf(String.valueOf(params[1])), Integer.valueOf(String.valueOf(params[2])), Boolean.valueOf(String.valueOf(params[3])), String.valueOf(params[4]), String.valueOf(params[5]), Boolean.valueOf(String.valueOf(params[6])));
                else

                    return null;}
            else if (method == PV.METHODS.CalcGain) {
//check our payload not null
                if(payload!=null){
                    // Right after this call returns, the payload list is cleared, and true is
                    // returned whether or not onItems has already run.
                    GainCalcFactory.Companion.getInstance(context).calculateGains((List) payload, new ResultCallback() {
                        @Override
                        public void onResult(String result, int count) {

                        }

                        @Override
                        public void onItems(ArrayList list) {

                            int type;
                         // Example: params[0] "2" gives type 2, while "x", null or empty params
                         // give the default 1.
                         if (params!=null&&params.length>0&&params[0]!=null&&PV.isInteger(params[0].toString())) {
                             type = Integer.parseInt(params[0].toString());
                         } else {
                             type = 1;
                         }
                            // FixBill gets null for its first and third arguments, and fix is run
                            // with false and the chosen type.
                            FixBill fixBill = new FixBill(null,context, null);
                                    fixBill.fix(false,type);
                        }

                    });
                    ((List) payload).clear();
            return  true;}
            else return null;}
            else if (method == PV.METHODS.RepairGain) {
                // payload must be a Boolean. Both callbacks are empty, so the repair's results
                // never reach the listener, which receives null.
                GainCalcFactory.Companion.getInstance(context).repairGains((Boolean) payload, new ResultCallback() {
                    @Override
                    public void onResult(String result, int count) {

                    }

                    @Override
                    public void onItems(ArrayList list) {

                    }
                });

                    return null;

            }
            else if (method == PV.METHODS.GETAllDetail) {
                // Arguments in order: payload id, params[0], params[1], params[2] parsed as
                // Integer, params[3] as Boolean, params[4].
                if(payload!=null)
                    return new StatementRow(context).queryStatement(String.valueOf(payload), String.valueOf(params[0]), String.valueOf(params[1]), Integer.valueOf(params[2].toString()), Boolean.valueOf(params[3].toString()), String.valueOf(params[4]));
                else return null;

            }
            else if (method == PV.METHODS.GetBellItemToBell) {
                // params[0] is the Bell and params[1] the Material, with an optional raw flag in
                // params[2]. The unit price is looked up by bell type, material id and bell
                // currency.
                model.Bell bell_temp = (model.Bell) params[0];
                model.Material item = (model.Material) params[1];
                Boolean raw =false;

                if (params.length>=3)
                    raw=(Boolean) params[2];
                BellItem newBillItem = new BellItem(context).loadUnitPrice(bell_temp.type, item.id, bell_temp.curId,raw);
                // The loaded item is tagged with the bell id and the material name and id, all as
                // strings.
                newBillItem.bellId = bell_temp.id.toString();
                newBillItem.matName = item.name;
                newBillItem.matId = item.id.toString();
                return newBillItem;

            }
            else if(method ==PV.METHODS.Getdalog_BillItem){
                try {
                    // Here the UnitRecord comes first and the Bell second, the reverse of
                    // GetBellItemToBell.
                    UnitRecord group =(UnitRecord) params[0];
                    BellItem item=(BellItem)payload;
                    model.Bell bell=(model.Bell) params[1];
                    Boolean raw=false;
                    if(params.length>=3)
                        raw=(Boolean)params[2];
                    // The latest-price lookup below uses the unit returned with the average-price
                    // item, not the unit of the payload item.
                    BellItem newBillItem=item.loadAveragePrice("1",item.matId,item.unit,group.id.toString(),bell.curId,raw);
                    // the latest price only fills the price fields of the average-price item
                    String latestPrice= PV.formatMoneyString(newBillItem.loadLatestPrice("1",item.matId,newBillItem.unit,group.id.toString(),bell.curId,raw).price) ;

                    model.Material mat=new model.ItemDao(context).getQuantity(item.matId);
                    String in=PV.formatMoneyParsed(mat.quantity);
                    String un=mat.unitName;
                    // note holds the formatted stock quantity followed by the unit name.
                    newBillItem.note = in+" "+un;
                    newBillItem.price=latestPrice;
                    newBillItem.curPrice=latestPrice;
                    return  newBillItem;
                }
                catch (ArrayIndexOutOfBoundsException ex){
                    ex.printStackTrace();
                    return null;
                }

            }
            else if (method == PV.METHODS.GetAllMatShort) {
                // The side string is derived from the bell's type. work is optional and is "" when
                // params[1] is absent.
                String type = PV.getBillSide(((model.Bell) params[0]).type);
                String work = "";

                if(params.length> 1)
                work= String.valueOf(params[1]);
                return ((model.Material) payload).getMaterialsShort(((model.Bell) params[0]), type,work);

            } else if (method == PV.METHODS.GetMatWithUnit) {
                // Searching with an empty name lists materials with no name filter.
                return ((model.Material) payload).searchByName("");

            }
       else if(method==PV.METHODS.LoadUntsOfMat){
                BellItem item=((BellItem) payload);
                UnitRecord group=(UnitRecord)params[0];
                // Units are loaded by the material id of the payload item, through the UnitRecord
                // passed in params[0].
                return group.getByMaterial(item.matId);
            }
            else if(method==PV.METHODS.GetStaticData){
                // Clears the Bell callback and reloads company info. "Done" only marks completion.
                new model.Bell(context).clearCallback();
                SD.loadCompanyInfo(context);
                return "Done";
            }
            else if(method==PV.METHODS.AddNewAccount){
                // The currency is forced to the default code before the insert. The new id is read
                // back with loadLast, so the inserted row has to be the last one.
                model.Account account=(model.Account)payload;
                account.currency=PV.defaultCode;
                account.insert();
                account.accountId=account.loadLast().accountId;
                switch (account.type){
                    case "a":
                        break;
                    case "c":
                        break;
                    case "e":
                        break;
                    case "r":
                        break;
                }
                return account;
            }else if(method==PV.METHODS.GetBalance){
                        // Three params give account id, currency and flag with empty from/to
                        // dates. Five params add from and to. Any other count ends in null.
                        if (params.length==3)
                            return new model.AccountBalance(context,Integer.valueOf(params[0].toString()),params[1].toString(),"","",Boolean.valueOf(params[2].toString()));
                        else  if (params.length==5)//account:cur,from,to
                            return new model.AccountBalance(context,Integer.valueOf(params[0].toString()),params[1].toString(),params[2].toString(),params[3].toString(),Boolean.valueOf(params[4].toString()));
                        }
                        else    if(method==PV.METHODS.GetTotalBound){
                        // payload must read as an integer string, otherwise the result is null.
                        if(PV.isInteger(String.valueOf(payload)))
                            return new LedgerRow(context).countEntries(Integer.valueOf(String.valueOf(payload)));
                    }
                else
                if(method==PV.METHODS.AddNewBounds){
                    // Returns the insert result. params[0] is passed as a string.
                    return ((model.CashEntry)payload).insert(params[0].toString());
                }
                else if(method==PV.METHODS.UpdateBounds)
                {
                    ((model.CashEntry) payload).update();
                    // The same payload object is handed back after its update.
                    return payload;
                }
            }

        catch (NumberFormatException e) {
            // A malformed number is only printed, and the task then returns null.
            e.printStackTrace();
        }
            return null;

    }


    @Override
    public void onPreExecute() {

    }


    @Override
    protected void onPostExecute(Object result) {
        try {
            // Exceptions thrown by the listener are logged and not rethrown.
            if (method != PV.METHODS.None && callback != null)
                callback.GetComplete(result, method);
        } catch (Exception ex) {
            PV.logError(ex.toString());

        }
    }


    /**
     * Required by UserCompleteCallback. It does nothing.
     */
    @Override
    public void GetUserComplete(Integer result) {

    }
}
