var calculatorConfig = {"currency": "AUD", "defaultRate": 4.35, "maxYears": 30};
