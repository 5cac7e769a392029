<?php http_response_code(404); ?>
<!DOCTYPE html>
<html lang="it">
<head>
<meta charset="utf-8"/>
<title>Pagina non trovata</title>
</head>
<body>
<h1>Pagina non trovata</h1>
<p>La pagina richiesta non esiste. Torna all'<a href="/index.html">indice</a> o cerca nel sito:</p>
<form action="/cerca.php" method="get"><input type="text" name="q"/> <button type="submit">cerca</button></form>
</body>
</html>
