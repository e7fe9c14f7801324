/*
 * Estimates the cost of buying a home from a unit price, an area and a checkbox. onClick validates
 * both inputs and rounds them to two decimals. It then computes the total price and three taxes
 * with BigDecimal, half-up to two places, and writes each figure through format. Deed tax is 1% of
 * the total, or 1.5% when the area is at least 90. When the checkbox is ticked, income and
 * turnover taxes are zero; otherwise they are 1% and 5.5%.
 */
package com.dorrero.FangMengTong.Main.Mine;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TaxCalculatorActivity extends IDLActivity implements
		View.OnClickListener {

	private EditText unitPriceTxt;
	private EditText areaTxt;
	private CheckBox yearCheckBox;
	private View calculatorBtn;
	private TextView totalPriceTxt;
	private TextView deedTaxTxt;
	private TextView individualIncomeTaxTxt;
	private TextView turnoverTaxTxt;
	private TextView sumTxt;

	@Override
	protected int getLayoutResId() {
		return R.layout.tools_taxcalculator;
	}

	@Override
	protected void postOnCreate() {
		ImageButton back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaxCalculatorActivity.this.finish();
			}
		});
		unitPriceTxt = (EditText) this.findViewById(R.id.unitPriceTxt);
		areaTxt = (EditText) this.findViewById(R.id.areaTxt);
		yearCheckBox = (CheckBox) this.findViewById(R.id.yearCheckBox);
		calculatorBtn = this.findViewById(R.id.calculatorBtn);
		calculatorBtn.setOnClickListener(this);
		totalPriceTxt = (TextView) this.findViewById(R.id.totalPriceTxt);
		deedTaxTxt = (TextView) this.findViewById(R.id.deedTaxTxt);
		individualIncomeTaxTxt = (TextView) this
				.findViewById(R.id.individualIncomeTaxTxt);
		turnoverTaxTxt = (TextView) this.findViewById(R.id.turnoverTaxTxt);
		sumTxt = (TextView) this.findViewById(R.id.sumTxt);
	}

	@Override
	protected void preOnCreate() {
		this.hideTitlebar();
	}

	@Override
	public void onClick(View v) {

		String unitPriceStr = unitPriceTxt.getText().toString().trim();
		String areaStr = areaTxt.getText().toString().trim();
		boolean isCheck = yearCheckBox.isChecked();
		hideSoftKeyboard();
		// Blank input and a lone decimal point are rejected; spaces around a number are dropped.
		if (unitPriceStr.length() == 0 || ".".equals(unitPriceStr)) {
			this.showMessage(this.getString(R.string.unitPriceBlankMessage));
		} else if (areaStr.length() == 0 || ".".equals(areaStr)) {
			this.showMessage(this.getString(R.string.areaBlankMessage));
		} else {

			// Inputs are rounded half-up to two decimals before any other use. For example, an
			// area of 89.995 becomes 90.00 and then falls in the 1.5% deed tax band.
			BigDecimal price = new BigDecimal(unitPriceStr).setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal area = new BigDecimal(areaStr).setScale(2, BigDecimal.ROUND_HALF_UP);
			

			// 计算总房价
			BigDecimal totalAmount = price.multiply(area).setScale(2, BigDecimal.ROUND_HALF_UP);

			// 计算契税
			BigDecimal deedTaxRate = new BigDecimal("0.01");
			// The threshold is inclusive, so an area of exactly 90.00 uses the 0.015 rate.
			if (area.doubleValue() >= 90.0) {
				deedTaxRate = new BigDecimal("0.015");
			}
			BigDecimal deedTax = totalAmount.multiply(deedTaxRate).setScale(2, BigDecimal.ROUND_HALF_UP);

			// 计算个人所得税
			BigDecimal personalIncomeTax = new BigDecimal("0");
			// One checkbox controls both income tax and turnover tax: when it is ticked, both stay
			// zero.
			if (!isCheck) {
				personalIncomeTax = totalAmount.multiply(
						new BigDecimal("0.01")).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			// 计算营业税
			BigDecimal bizTax = new BigDecimal("0");
			if (!isCheck) {
				bizTax = totalAmount.multiply(new BigDecimal("0.055"))
						.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			// 计算总税费
			BigDecimal sum = totalAmount.add(deedTax).add(personalIncomeTax)
					.add(bizTax).setScale(2, BigDecimal.ROUND_HALF_UP);
			// The sum includes the total price itself, not only the taxes. For example, a unit
			// price of 10000 and an area of 100, unticked, gives a total of 1000000.00, deed tax
			// 15000.00, income tax 10000.00, turnover tax 55000.00 and a sum of 1080000.00.
			totalPriceTxt.setText(format(totalAmount));
			deedTaxTxt.setText(format(deedTax));
			individualIncomeTaxTxt.setText(format(personalIncomeTax));
			turnoverTaxTxt.setText(format(bizTax));
			sumTxt.setText(format(sum));

		}

	}

	/**
	 * Renders exactly two decimals with no grouping separator, then appends a space and the
	 * currency unit; for example, 15000 becomes "15000.00 元". A new DecimalFormat is built on each
	 * call.
	 */
	private String format(BigDecimal amount) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(amount) + " 元";
	}
}
