<html><body style="margin:0;background:#0D47A1;color:#ffffff;font-family:sans-serif;text-align:center">
<p>DondeHacerlo: hoteles cerca tuyo</p>
</body></html>
